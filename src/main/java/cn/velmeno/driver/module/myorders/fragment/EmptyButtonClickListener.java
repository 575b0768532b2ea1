/*
 * Click handler for the button on the empty-list prompt: it posts EventRefresh(0, true) and then
 * EventSwitch(5012) on the default EventBus, in that order.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.view.View;

import cn.velmeno.driver.model.event.EventRefresh;
import cn.velmeno.driver.model.event.EventSwitch;

import org.greenrobot.eventbus.EventBus;

/**
 * 去接单按钮的点击监听
 */
class EmptyButtonClickListener implements View.OnClickListener {

    EmptyButtonClickListener(OrdersInProgressFragment fragment) {
        this.fragment = fragment;
    }

    private final OrdersInProgressFragment fragment;

    @Override
    public void onClick(View v) {
        // Both events go to the process-wide default bus, so every registered subscriber sees
        // them.
        EventBus.getDefault().post(new EventRefresh(0, true));
        EventBus.getDefault().post(new EventSwitch(5012));
    }
}
