/*
 * Fire-and-forget callback for a device number upload: it only gates the request on network
 * availability and ignores both errors and responses.
 */
package cn.velmeno.driver.view.activity;

import android.content.Context;

import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.util.NetworkUtils;

import com.squareup.okhttp.Request;

/**
 * 上传 device_no 的回调，结果不处理
 */
public class AddDeviceCallback extends ResultCallback {

    private final BaseActivity activity;

    protected AddDeviceCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onBefore(Request request, Context context) {
        // Checks the activity's context rather than the context argument.
        return NetworkUtils.isNetworkAvailable(activity.context);
    }

    @Override
    public void onError(Request request, Exception e) {
    }

    @Override
    public void onResponse(Object response) {
    }
}
