/*
 * Handles the register request for the register screen. Before the request it checks the network
 * and shows a progress dialog stored on the activity, which both outcomes dismiss. A successful
 * response stores the token, sign and phone and resets two flags in preferences. It uploads the
 * device number when one is stored, then opens the profile screen and closes registration; a
 * failure status shows the mapped server message.
 */
package cn.velmeno.driver.view.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.personalcenter.activity.CompletingProfileActivity;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.squareup.okhttp.Request;

/**
 * 注册回调：保存 token、sign 和手机号，上传推送设备号，再去填写车辆资料
 */
class RegisterCallback extends ResultCallback {

    private final RegisterActivity activity;
    /**
     * The number entered on the form, saved as phone_number on success.
     */
    private final String phone;

    RegisterCallback(RegisterActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public boolean onBefore(Request request, Context context) {
        if (!NetworkUtils.isNetworkAvailable(activity.context)) {
            ToastUtil.showToast(activity.context, "网络连接失败，请检查一下网络设置");
            // Returning false here leaves no dialog created.
            return false;
        }
        // Stored on the activity so onError and onResponse can dismiss it.
        activity.dialog = new MessageDialog(activity, "注册中");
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
        // The response is cast directly to a String.
        String json = (String) response;
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
        if (JsonUtils.isStatusOk(json)) {
            AppPreferences.getInstance().putString("token", JsonUtils.getToken(json));
            AppPreferences.getInstance().putString("sign", JsonUtils.getSign(json));
            AppPreferences.getInstance().putString("phone_number", phone);
            // A new account starts online and with its profile not yet completed.
            AppPreferences.getInstance().putBoolean("offline", false);
            AppPreferences.getInstance().putBoolean("is_personal_profile_completed", false);
            String deviceId = AppPreferences.getInstance().getString("device_id", "");
            // Without a stored device id the upload is skipped.
            if (!TextUtils.isEmpty(deviceId)) {
                activity.uploadDeviceNo(deviceId);
            }
            activity.startActivity(new Intent(activity, CompletingProfileActivity.class));
            // Finishing removes the register screen, so back from the profile screen does not
            // return to it.
            activity.finish();
        } else {
            // The server message is mapped to display text before it is shown.
            ToastUtil.showToast(activity.context, ErrorMessages.getErrorMessage(JsonUtils.getMessage(json)));
        }
    }
}
