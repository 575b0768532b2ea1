/*
 * Tries a silent login with the saved token and sign. run posts them to the v2 login address. The
 * callback either stores the new credentials and profile flags and opens MainActivity, or shows a
 * toast and hands over to GoToLoginRunnable. Each branch shown here ends with the splash activity
 * finished: a missing network before sending, a transport error and a non-ok status all lead to
 * the login screen.
 */
package cn.velmeno.driver.module.main;

import android.content.Context;
import android.content.Intent;

import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.model.Login;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 用保存的 token 和 sign 自动登录：成功进入主界面，失败进入登录界面
 */
class AutoLoginRunnable implements Runnable {

    private final SplashActivity activity;
    private final String token;
    private final String sign;

    AutoLoginRunnable(SplashActivity activity, String token, String sign) {
        this.activity = activity;
        this.token = token;
        this.sign = sign;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        // form_token and time both come from the current epoch milliseconds, read by two separate
        // calls, so they can differ by a millisecond.
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", sign);
        params.put("token", token);
        HttpClient.post(ApiUrls.loginV2Url, params, new ResultCallback() {
            @Override
            public boolean onBefore(Request request, Context context) {
                // Returning false means nothing is sent and no other callback follows, so the
                // login screen must be opened here or the splash screen would be left with nothing
                // pending.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtil.showToast(activity, "网络连接失败，请检查一下网络设置");
                    new GoToLoginRunnable(activity).run();
                    return false;
                }
                return true;
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(activity, "系统繁忙，请稍后再试");
                new GoToLoginRunnable(activity).run();
            }

            @Override
            public void onResponse(Object response) {
                String json = (String) response;
                // The token and sign from the answer replace the saved ones, so the next automatic
                // login uses the fresh pair.
                if (JsonUtils.isStatusOk(json)) {
                    AppPreferences.getInstance().putString("token", JsonUtils.getToken(json));
                    AppPreferences.getInstance().putString("sign", JsonUtils.getSign(json));
                    // Profile data is parsed only from the data part of the answer; when it parses
                    // to null, the saved alias and completion flag keep their old values.
                    Login login = new Gson().fromJson(JsonUtils.getData(json), Login.class);
                    if (login != null) {
                        AppPreferences.getInstance().putString("user_alias", login.getUser_alias());
                        // The profile counts as complete only for the value "2"; "0", "1" or null
                        // all store false.
                        AppPreferences.getInstance().putBoolean("is_personal_profile_completed",
                                "2".equals(login.getPersonal_data_complete()));
                    }
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                } else {
                    ToastUtil.showToast(activity, ErrorMessages.getErrorMessage(JsonUtils.getMessage(json)));
                    new GoToLoginRunnable(activity).run();
                }
            }
        }, activity);
    }
}
