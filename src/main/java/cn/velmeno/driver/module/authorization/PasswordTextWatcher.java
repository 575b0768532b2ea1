/*
 * Keeps PhoneTextWatcher's show-or-hide rule and overrides only which icon it drives, the
 * password's clear icon.
 */
package cn.velmeno.driver.module.authorization;

import android.view.View;

/**
 * 有输入时显示密码的清除图标
 */
class PasswordTextWatcher extends PhoneTextWatcher {

    PasswordTextWatcher(LoginActivity activity) {
        super(activity);
    }

    @Override
    View clearIcon() {
        return activity.clearPasswordIcon;
    }
}
