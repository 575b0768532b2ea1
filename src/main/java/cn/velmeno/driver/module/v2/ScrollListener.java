/*
 * Callback for a scroll starting and for a scroll reaching an x, y position.
 */
package cn.velmeno.driver.module.v2;

public interface ScrollListener {
    void onStart();
    void onScrollTo(int x, int y);
}
