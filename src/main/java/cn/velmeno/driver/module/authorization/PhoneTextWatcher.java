/*
 * Shows the clear icon while the field holds text and hides it when the field is empty; subclasses
 * choose the icon by overriding clearIcon.
 */
package cn.velmeno.driver.module.authorization;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 有输入时显示手机号的清除图标（子类 PasswordTextWatcher 换成密码的清除图标）
 */
class PhoneTextWatcher implements TextWatcher {

    final LoginActivity activity;

    PhoneTextWatcher(LoginActivity activity) {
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
        // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift as text
        // appears.
        clearIcon().setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Read on every change, so the icon must exist on the activity before the first edit, or the
     * null view throws.
     */
    View clearIcon() {
        return activity.clearPhoneIcon;
    }
}
