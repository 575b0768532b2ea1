package cn.velmeno.driver.view.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 手机号、验证码、密码都已输入时"确定"按钮才可用；注册界面还须已勾选同意使用条款，"注册"按钮才可用
 */
class PasswordTextWatcher implements TextWatcher {

    private final RetrievePasswordActivity activity;
    private final RegisterActivity registerActivity;

    PasswordTextWatcher(RetrievePasswordActivity activity) {
        this.activity = activity;
        this.registerActivity = null;
    }

    PasswordTextWatcher(RegisterActivity registerActivity) {
        this.activity = null;
        this.registerActivity = registerActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (registerActivity != null) {
            registerActivity.registerButton.setEnabled(registerActivity.agreeBox.isChecked()
                    && registerActivity.phoneEdit.length() > 0 && registerActivity.codeEdit.length() > 0
                    && registerActivity.passwordEdit.length() > 0);
            return;
        }
        activity.submitButton.setEnabled(activity.phoneInput.length() > 0
                && activity.codeInput.length() > 0 && activity.passwordInput.length() > 0);
    }
}
