/*
 * Pull-to-refresh handler: it resets pageNo to 1 and clears noMoreData before loadOrders, so a
 * refresh reloads page one instead of asking for a later page.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.widget.ListView;

import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshBase;
import cn.velmeno.driver.ui.pulltorefresh.OnRefreshListener;

class OrdersRefreshListener implements OnRefreshListener<ListView> {

    OrdersRefreshListener(OrdersInProgressFragment fragment) {
        this.fragment = fragment;
    }

    private final OrdersInProgressFragment fragment;

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.resetPaging();
        fragment.loadOrders();
    }
}
