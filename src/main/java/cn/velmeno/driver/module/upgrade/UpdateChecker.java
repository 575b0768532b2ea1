/*
 * checkUpgrade posts the request; when an OK reply carries a higher version_code, it stores that
 * version in pending and calls offer unless paused, and resume offers it later. Pressing update
 * clears pending and calls download. download streams the file to disk while hashing it, then on
 * the UI thread either opens the installer or deletes the file. After a failed forced update it
 * puts the version back in pending and offers it again unless paused. The activity's lifecycle
 * must call pause and resume for this deferral to work.
 */
package cn.velmeno.driver.module.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.velmeno.driver.model.APPUpgrade;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.upgrade.request.UpgradeRequest;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.util.StorageUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * Asks the server for the newest version; when its version_code is above the pref
 * update_version_code, offers the download (no "later" button when force_update is "1"),
 * downloads src into StorageUtils.getUpgradeDir(), checks its md5 and opens the installer.
 * While paused, a found version waits and is offered on resume.
 */
public class UpdateChecker {

    private final Activity activity;
    /**
     * Set by pause and cleared by resume; while true, a found version or a failed forced one only
     * waits in pending.
     */
    private boolean paused;
    /**
     * Version waiting to be offered; cleared by either dialog button so that resume does not show
     * it again.
     */
    private APPUpgrade.Data pending;
    /**
     * Last offer dialog, kept so offer does not open a second one while it is still showing.
     */
    private AlertDialog dialog;

    UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    public void checkUpgrade(String url, UpgradeRequest request) {
        HttpClient.post(url, request.getParams(), new ResultCallback() {
            @Override
            public boolean onBefore(Request request, Context context) {
                return NetworkUtils.isNetworkAvailable(context);
            }

            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(Object response) {
                String json = (String) response;
                if (JsonUtils.isStatusOk(json)) {
                    APPUpgrade.Data data = new Gson().fromJson(json, APPUpgrade.class).data;
                    // The stored code defaults to "0", so with no pref any version_code above 0 is
                    // offered. For example, a stored "12" with a reply of "13" is offered, while a
                    // reply of "12" is not. Both strings must parse as ints or parseInt throws.
                    int current = Integer.parseInt(AppPreferences.getInstance().getString("update_version_code", "0"));
                    if (data != null && Integer.parseInt(data.version_code) > current) {
                        pending = data;
                        if (!paused) {
                            offer();
                        }
                    }
                }
            }
        }, activity);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (pending != null) {
            offer();
        }
    }

    private void offer() {
        // resume and a failed forced download can both call offer, so this guard keeps one dialog
        // on screen.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        final APPUpgrade.Data data = pending;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(data.title)
                .setMessage(data.content)
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        pending = null;
                        download(data);
                    }
                });
        // With no negative button and setCancelable(false), a forced update can only be accepted.
        if (!"1".equals(data.force_update)) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    pending = null;
                }
            });
        }
        dialog = builder.show();
    }

    private void download(final APPUpgrade.Data data) {
        final boolean forced = "1".equals(data.force_update);
        // Indeterminate progress that Back can cancel only for optional updates; cancelling only
        // hides it, the download keeps going.
        final ProgressDialog progress = ProgressDialog.show(activity, null, "正在下载新版本…", true, !forced);
        // The name is appended with no separator, so getUpgradeDir() must end with one; for
        // example, version_code "13" gives driver_13.apk.
        final File apk = new File(StorageUtils.getUpgradeDir() + "driver_" + data.version_code + ".apk");
        // A plain OkHttpClient is used here, and its callbacks run off the UI thread, which is why
        // done switches back with runOnUiThread.
        new OkHttpClient().newCall(new Request.Builder().url(data.src).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                done(false);
            }

            @Override
            public void onResponse(Response response) {
                boolean ok = false;
                try {
                    // A failed HTTP status only closes the body; ok stays false, just as when save
                    // throws.
                    if (response.isSuccessful()) {
                        ok = save(response.body().byteStream());
                    } else {
                        response.body().close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                done(ok);
            }

            // Writes the body to apk and tells whether its md5 is the one the server gave.
            private boolean save(InputStream body) throws Exception {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                InputStream in = new DigestInputStream(body, md5);
                FileOutputStream out = new FileOutputStream(apk);
                try {
                    byte[] buf = new byte[8192];
                    // DigestInputStream adds every byte read to md5, so the hash covers exactly
                    // what was written to apk.
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // %032x zero-pads the digest to 32 hex digits, so a hash with leading zero bits
                // still matches; case is ignored.
                return String.format("%032x", new BigInteger(1, md5.digest())).equalsIgnoreCase(data.md5);
            }

            private void done(final boolean ok) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (ok) {
                            // The installer runs as another user; the file may lie in the private cache dir.
                            apk.setReadable(true, false);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else {
                            // A partial or mismatched file is removed before any retry.
                            apk.delete();
                            ToastUtil.showToast(activity, "新版本下载失败，请稍后再试");
                            if (forced) {
                                // Only forced updates are put back, so the user is asked again
                                // after a failed forced download; a failed optional update is
                                // dropped.
                                pending = data;
                                if (!paused) {
                                    offer();
                                }
                            }
                        }
                    }
                });
            }
        });
    }
}
