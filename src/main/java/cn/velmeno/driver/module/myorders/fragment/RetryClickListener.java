package cn.velmeno.driver.module.myorders.fragment;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    RetryClickListener(OrdersInProgressFragment fragment) {
        this.fragment = fragment;
    }

    private final OrdersInProgressFragment fragment;

    @Override
    public void onClick(View v) {
        // Retries from the first page. The loading view is shown first.
        fragment.loadingLayout.showLoading();
        fragment.resetPaging();
        fragment.loadOrders();
    }
}
