/*
 * Handles messages that MainActivity sends to the fragment's handler. Message 1 shows the list
 * content. Message 103 shows the loading view, resets paging and reloads page one. Other values
 * are ignored.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.os.Handler;
import android.os.Message;

class OrdersMessageHandler extends Handler {

    OrdersMessageHandler(OrdersInProgressFragment fragment) {
        this.fragment = fragment;
    }

    private final OrdersInProgressFragment fragment;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                fragment.loadingLayout.showContent();
                break;
            case 103:
                fragment.loadingLayout.showLoading();
                fragment.resetPaging();
                fragment.loadOrders();
                break;
        }
    }
}
