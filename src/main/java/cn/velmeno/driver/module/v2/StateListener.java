/*
 * Callback pair for something opening and for it closing.
 */
package cn.velmeno.driver.module.v2;

public interface StateListener {
    void onOpen();
    void onClose();
}
