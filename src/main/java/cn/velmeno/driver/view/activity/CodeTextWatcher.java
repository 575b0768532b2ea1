package cn.velmeno.driver.view.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 手机号、验证码、密码都已输入时"确定"按钮才可用
 */
class CodeTextWatcher implements TextWatcher {

    private final RetrievePasswordActivity activity;

    CodeTextWatcher(RetrievePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.submitButton.setEnabled(activity.phoneInput.length() > 0
                && activity.codeInput.length() > 0 && activity.passwordInput.length() > 0);
    }
}
