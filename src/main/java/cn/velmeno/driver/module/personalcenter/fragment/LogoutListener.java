/*
 * Receives true when the logout dialog is confirmed, false when cancelled.
 */
package cn.velmeno.driver.module.personalcenter.fragment;

/**
 * 注销监听
 */
public interface LogoutListener {
    void onLogoutChoice(boolean confirm);
}
