/*
 * Drives one login request from start to finish. It stops the request before sending when the
 * device is offline, and shows a progress dialog on the login screen while the request runs. On a
 * success status it stores the token, sign, phone number and profile flags, then signals the
 * screen's handler, opens the main screen and closes the login screen. Network errors and failed
 * statuses only dismiss the dialog and show a toast.
 */
package cn.velmeno.driver.module.authorization;

import android.content.Context;
import android.content.Intent;

import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.model.Login;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

/**
 * 登录回调：保存登录信息，上传推送设备号，进入主界面
 */
class LoginCallback extends ResultCallback {

    private final LoginActivity activity;
    private final String phone;

    LoginCallback(LoginActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public boolean onBefore(Request request, Context context) {
        // Returning false stops HttpClient before any call is created, so neither onError nor
        // onResponse runs.
        if (!NetworkUtils.isNetworkAvailable(activity.context)) {
            ToastUtil.showToast(activity.context, "网络连接失败，请检查一下网络设置");
            return false;
        }
        // Stored on the activity so that onError and onResponse can dismiss it.
        activity.dialog = new MessageDialog(activity, "登录中");
        activity.dialog.show();
        return true;
    }

    @Override
    public void onError(Request request, Exception e) {
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
        ToastUtil.showToast(activity.context, "系统繁忙，请稍后再试");
    }

    @Override
    public void onResponse(Object response) {
        // HttpClient delivers the body as a String, so this cast holds for replies sent through
        // it.
        String json = (String) response;
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
        // A successful HTTP reply can still carry a failed status in its JSON; that case goes to
        // the else branch and shows the server's message.
        if (JsonUtils.isStatusOk(json)) {
            AppPreferences.getInstance().putString("token", JsonUtils.getToken(json));
            AppPreferences.getInstance().putString("sign", JsonUtils.getSign(json));
            AppPreferences.getInstance().putString("phone_number", phone);
            // The next start logs in with the stored token (SplashActivity)
            AppPreferences.getInstance().putBoolean("offline", false);
            Login login = new Gson().fromJson(JsonUtils.getData(json), Login.class);
            // If parsing gives null, user_alias and the profile flag keep their old values, but
            // the login still goes ahead.
            if (login != null) {
                AppPreferences.getInstance().putString("user_alias", login.getUser_alias());
                // "2": all certificates uploaded
                AppPreferences.getInstance().putBoolean("is_personal_profile_completed",
                        "2".equals(login.getPersonal_data_complete()));
            }
            // Only queues message 0; what happens next is up to the handler, after this method
            // returns.
            activity.handler.sendEmptyMessage(0);
            activity.startActivity(new Intent(activity, MainActivity.class));
            // Finishing removes the login screen, so going back from the main screen does not
            // return to it.
            activity.finish();
        } else {
            ToastUtil.showToast(activity.context, ErrorMessages.getErrorMessage(JsonUtils.getMessage(json)));
        }
    }
}
