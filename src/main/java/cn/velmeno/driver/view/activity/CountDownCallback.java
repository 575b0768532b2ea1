/*
 * Marks the register screen as able to send a code again when the resend countdown finishes.
 */
package cn.velmeno.driver.view.activity;

import cn.velmeno.driver.countdown.CountDownFinishListener;

/**
 * 重发倒计时结束后可以再次获取验证码
 */
class CountDownCallback implements CountDownFinishListener {

    private final RegisterActivity activity;

    CountDownCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // The flag is read by the register screen itself.
        activity.canSendCode = true;
    }
}
