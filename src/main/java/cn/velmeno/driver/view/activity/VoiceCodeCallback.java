/*
 * Handles the answer to a verification code request for any BaseActivity. onBefore blocks the
 * request with a toast when the network is down, and onError shows a busy message. onResponse
 * calls onCodeSent only when the JSON status is ok, and otherwise shows the mapped server message.
 * Subclasses override only onCodeSent, so they all share this error handling.
 */
package cn.velmeno.driver.view.activity;

import android.content.Context;

import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.squareup.okhttp.Request;

/**
 * 请求语音验证码的回调；发送短信验证码的回调（SmsCodeCallback、SendCodeCallback）只换掉成功后的 onCodeSent
 */
class VoiceCodeCallback extends ResultCallback {

    private final BaseActivity activity;

    VoiceCodeCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onBefore(Request request, Context context) {
        if (!NetworkUtils.isNetworkAvailable(activity.context)) {
            ToastUtil.showToast(activity.context, "网络连接失败，请检查一下网络设置");
            return false;
        }
        return true;
    }

    @Override
    public void onError(Request request, Exception e) {
        ToastUtil.showToast(activity.context, "系统繁忙，请稍后再试");
    }

    @Override
    public void onResponse(Object response) {
        String json = (String) response;
        if (JsonUtils.isStatusOk(json)) {
            onCodeSent();
        } else {
            ToastUtil.showToast(activity.context, ErrorMessages.getErrorMessage(JsonUtils.getMessage(json)));
        }
    }

    /**
     * Default success step for the voice code: it only tells the user to expect the call.
     */
    void onCodeSent() {
        ToastUtil.showToast(activity.context, "请注意接听语音验证码来电");
    }
}
