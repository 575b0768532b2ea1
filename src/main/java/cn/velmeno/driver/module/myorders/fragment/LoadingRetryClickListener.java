/*
 * Tap handler for the loading layout's error state: it shows the loading view, resets paging to
 * page one and calls loadOrders, the same steps RetryClickListener takes.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.view.View;

class LoadingRetryClickListener implements View.OnClickListener {

    LoadingRetryClickListener(OrdersInProgressFragment fragment) {
        this.fragment = fragment;
    }

    private final OrdersInProgressFragment fragment;

    @Override
    public void onClick(View v) {
        fragment.loadingLayout.showLoading();
        fragment.resetPaging();
        fragment.loadOrders();
    }
}
