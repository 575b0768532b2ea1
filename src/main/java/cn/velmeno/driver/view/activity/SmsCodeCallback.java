/*
 * Handles the answer to the password retrieval screen's SMS code request; on success it also
 * starts a 60 second countdown on sendCodeButton labelled 重发, and reuses
 * SendCodeCallback.watchInbox to fill codeInput.
 */
package cn.velmeno.driver.view.activity;

import cn.velmeno.driver.countdown.CountDownButton;
import cn.velmeno.driver.ui.ToastUtil;

/**
 * 发送短信验证码的请求回调（不是 sms.SmsCodeCallback）：成功后按钮倒计时 60 秒，
 * 并监听短信收件箱自动填入验证码
 */
class SmsCodeCallback extends VoiceCodeCallback {

    private final RetrievePasswordActivity activity;

    SmsCodeCallback(RetrievePasswordActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    void onCodeSent() {
        ToastUtil.showToast(activity.context, "验证码已发送");
        new CountDownButton(activity.sendCodeButton, "重发", 60, 1).start();
        activity.smsObserver = SendCodeCallback.watchInbox(activity, activity.smsObserver, activity.codeInput);
    }
}
