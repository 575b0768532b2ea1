package cn.velmeno.driver.view.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.sms.SmsCodeCallback;
import cn.velmeno.driver.sms.SmsCodeObserver;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.squareup.okhttp.Request;

/**
 * 注册界面发送短信验证码的请求回调（倒计时由界面自己开始）：成功后监听短信收件箱自动填入验证码
 */
class SendCodeCallback extends ResultCallback {

    private final RegisterActivity activity;

    SendCodeCallback(RegisterActivity activity) {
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
            ToastUtil.showToast(activity.context, "验证码已发送");
            if (activity.smsObserver != null) {
                activity.getContentResolver().unregisterContentObserver(activity.smsObserver);
            }
            activity.smsObserver = new SmsCodeObserver(new Handler(), activity);
            activity.smsObserver.setCallback(new SmsCodeCallback() {
                @Override
                public void onCodeReceived(String code) {
                    if (code != null) {
                        activity.codeEdit.setText(code);
                    }
                }
            });
            activity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, activity.smsObserver);
        } else {
            ToastUtil.showToast(activity.context, ErrorMessages.getErrorMessage(JsonUtils.getMessage(json)));
        }
    }
}
