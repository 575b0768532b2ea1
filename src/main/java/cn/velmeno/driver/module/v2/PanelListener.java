/*
 * Callback pair that is told when a panel is shown and when it is hidden.
 */
package cn.velmeno.driver.module.v2;

public interface PanelListener {
    //开启了
    void onShow();
    //关闭了
    void onHide();
}
