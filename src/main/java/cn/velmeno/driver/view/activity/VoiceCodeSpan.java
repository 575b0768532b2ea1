/*
 * A tap on this span delegates to RetrievePasswordActivity.requestVoiceCode, so the request and
 * its callback are handled there.
 */
package cn.velmeno.driver.view.activity;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 点击"点击收听语音验证码"时请求语音验证码
 */
class VoiceCodeSpan extends ClickableSpan {

    private final RetrievePasswordActivity activity;

    VoiceCodeSpan(RetrievePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.requestVoiceCode();
    }
}
