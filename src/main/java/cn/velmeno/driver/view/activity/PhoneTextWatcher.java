/*
 * Subclass with no behaviour of its own; it binds CodeTextWatcher's button check to a screen.
 */
package cn.velmeno.driver.view.activity;

/**
 * 与 CodeTextWatcher 相同：手机号、验证码、密码都已输入时按钮才可用
 */
class PhoneTextWatcher extends CodeTextWatcher {

    PhoneTextWatcher(RetrievePasswordActivity activity) {
        super(activity);
    }

    PhoneTextWatcher(RegisterActivity registerActivity) {
        super(registerActivity);
    }
}
