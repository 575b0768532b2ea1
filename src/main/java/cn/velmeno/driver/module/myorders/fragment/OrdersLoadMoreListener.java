/*
 * Passes the list's load-more gesture to loadMoreOrders, which sends nothing once noMoreData is
 * set.
 */
package cn.velmeno.driver.module.myorders.fragment;

import cn.velmeno.driver.ui.pulltorefresh.OnLoadMoreListener;

class OrdersLoadMoreListener implements OnLoadMoreListener {

    OrdersLoadMoreListener(OrdersInProgressFragment fragment) {
        this.fragment = fragment;
    }

    private final OrdersInProgressFragment fragment;

    @Override
    public void onLoadMore() {
        fragment.loadMoreOrders();
    }
}
