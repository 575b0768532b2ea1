/*
 * Records where the list stopped scrolling into the fragment's scrollPosition and scrollOffset,
 * updating them only when scrolling goes idle; onScroll does nothing.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.view.View;
import android.widget.AbsListView;

class OrdersScrollListener implements AbsListView.OnScrollListener {

    private final OrdersInProgressFragment fragment;

    OrdersScrollListener(OrdersInProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The offset is the top of the first visible child in pixels and is negative when that row
        // is partly scrolled off. Together with the position, it marks the exact scroll point.
        if (scrollState == SCROLL_STATE_IDLE) {
            // 获取当前可视范围内索引最小的项
            fragment.scrollPosition = view.getFirstVisiblePosition();

            // 获取可视范围顶部的第一个View
            View topView = view.getChildAt(0);

            // 获取顶部的第一个View的偏移位置
            fragment.scrollOffset = topView.getTop();
        }
    }
}
