/*
 * Callback that receives a view's new left, top, right and bottom edges.
 */
package cn.velmeno.driver.module.v2;

public interface LayoutChangeListener {
    void onBoundsChanged(int left, int top, int right, int bottom);
}
