/*
 * Handles the answer to the registration screen's SMS code request, reusing VoiceCodeCallback's
 * network check and error handling and replacing only the success step. The static watchInbox is
 * shared with SmsCodeCallback.
 */
package cn.velmeno.driver.view.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import cn.velmeno.driver.sms.SmsCodeCallback;
import cn.velmeno.driver.sms.SmsCodeObserver;
import cn.velmeno.driver.ui.ToastUtil;

/**
 * 注册界面发送短信验证码的请求回调（倒计时由界面自己开始）：成功后监听短信收件箱自动填入验证码
 */
class SendCodeCallback extends VoiceCodeCallback {

    private final RegisterActivity activity;

    SendCodeCallback(RegisterActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    void onCodeSent() {
        ToastUtil.showToast(activity.context, "验证码已发送");
        // The new observer is stored back on the activity so that the next send unregisters it
        // instead of leaving two observers filling the field.
        activity.smsObserver = watchInbox(activity, activity.smsObserver, activity.codeEdit);
    }

    /**
     * 注销旧的监听，再监听短信收件箱，把收到的验证码填入 codeEdit；返回新的监听
     */
    static SmsCodeObserver watchInbox(Activity activity, SmsCodeObserver old, final EditText codeEdit) {
        if (old != null) {
            activity.getContentResolver().unregisterContentObserver(old);
        }
        SmsCodeObserver smsObserver = new SmsCodeObserver(new Handler(), activity);
        smsObserver.setCallback(new SmsCodeCallback() {
            @Override
            public void onCodeReceived(String code) {
                // A null code leaves the field as it is.
                if (code != null) {
                    codeEdit.setText(code);
                }
            }
        });
        activity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        return smsObserver;
    }
}
