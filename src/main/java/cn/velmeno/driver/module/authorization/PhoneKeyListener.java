/*
 * Binds the shared PhoneKeyListener to the login screen, adding no behavior of its own.
 */
package cn.velmeno.driver.module.authorization;

/**
 * 手机号输入框只接受数字（长度由布局的 maxLength 限制）
 */
class PhoneKeyListener extends cn.velmeno.driver.view.activity.PhoneKeyListener {

    PhoneKeyListener(LoginActivity activity) {
        super(activity);
    }
}
