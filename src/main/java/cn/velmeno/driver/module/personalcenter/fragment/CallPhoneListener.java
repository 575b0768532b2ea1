/*
 * Receives true when the call dialog is confirmed, false when cancelled.
 */
package cn.velmeno.driver.module.personalcenter.fragment;

/**
 * 拨打电话监听
 */
public interface CallPhoneListener {
    void onCallChoice(boolean confirm);
}
