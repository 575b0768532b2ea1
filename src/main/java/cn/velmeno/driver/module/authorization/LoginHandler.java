/*
 * Handles any message by reading the stored device_id and asking the login screen to upload it; a
 * missing or empty id sends nothing.
 */
package cn.velmeno.driver.module.authorization;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.velmeno.driver.util.AppPreferences;

/**
 * 登录成功后上传推送的 device_id（没有 device_id 时不上传）
 */
class LoginHandler extends Handler {

    private final LoginActivity activity;

    LoginHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        String deviceId = AppPreferences.getInstance().getString("device_id", "");
        if (!TextUtils.isEmpty(deviceId)) {
            activity.uploadDeviceNo(deviceId);
        }
    }
}
