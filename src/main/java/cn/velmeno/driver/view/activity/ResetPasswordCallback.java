/*
 * Handles the result of the password reset request for RetrievePasswordActivity and, on success,
 * signs the user in as a login would. onBefore refuses to proceed when there is no network;
 * otherwise it shows a progress dialog and stores it on the activity, and onError and onResponse
 * later dismiss it. A success status stores the token, sign, phone and profile data in
 * AppPreferences, registers the device id, starts MainActivity, posts a close event and finishes
 * this screen.
 */
package cn.velmeno.driver.view.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.model.Login;
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 找回密码的回调：成功后按登录保存 token、sign 和手机号，上传推送设备号，进入主界面并关闭登录界面
 */
class ResetPasswordCallback extends ResultCallback {

    private final RetrievePasswordActivity activity;

    ResetPasswordCallback(RetrievePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onBefore(Request request, Context context) {
        // When offline, only a toast is shown and false is returned, so no dialog is created for
        // this request.
        if (!NetworkUtils.isNetworkAvailable(activity.context)) {
            ToastUtil.showToast(activity.context, "网络连接失败，请检查一下网络设置");
            return false;
        }
        activity.dialog = new MessageDialog(activity, "数据提交中");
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
        // The response is cast to String, so a response that is not JSON text throws
        // ClassCastException here.
        String json = (String) response;
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
        if (JsonUtils.isStatusOk(json)) {
            ToastUtil.showToast(activity.context, "密码重置成功");
            AppPreferences.getInstance().putString("token", JsonUtils.getToken(json));
            AppPreferences.getInstance().putString("sign", JsonUtils.getSign(json));
            AppPreferences.getInstance().putString("phone_number", activity.phone);
            AppPreferences.getInstance().putBoolean("offline", false);
            // Alias and profile-completion flag are stored only when the response carries a data
            // object; personal_data_complete counts as complete only when it equals "2", and any
            // other value or null stores false.
            JSONObject data = JsonUtils.getDataObject(json);
            if (data != null) {
                Login login = new Gson().fromJson(data.toString(), Login.class);
                AppPreferences.getInstance().putString("user_alias", login.getUser_alias());
                AppPreferences.getInstance().putBoolean("is_personal_profile_completed",
                        "2".equals(login.getPersonal_data_complete()));
            }
            String deviceId = AppPreferences.getInstance().getString("device_id", "");
            if (!TextUtils.isEmpty(deviceId)) {
                activity.registerDevice(deviceId);
            }
            activity.startActivity(new Intent(activity, MainActivity.class));
            // 关闭登录界面
            EventBus.getDefault().post(new EventClose(10003));
            activity.finish();
        } else {
            // On failure nothing stored is changed; the server's message is mapped through
            // ErrorMessages before it is shown.
            ToastUtil.showToast(activity.context, ErrorMessages.getErrorMessage(JsonUtils.getMessage(json)));
        }
    }
}
