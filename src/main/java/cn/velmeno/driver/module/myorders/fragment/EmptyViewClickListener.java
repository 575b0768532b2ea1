/*
 * Click handler for the empty-list view itself: it posts the same two events as
 * EmptyButtonClickListener, so a tap anywhere on the prompt acts like the button.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.view.View;

import cn.velmeno.driver.model.event.EventRefresh;
import cn.velmeno.driver.model.event.EventSwitch;

import org.greenrobot.eventbus.EventBus;

/**
 * 空白视图点击监听
 */
class EmptyViewClickListener implements View.OnClickListener {

    EmptyViewClickListener(OrdersInProgressFragment fragment) {
        this.fragment = fragment;
    }

    private final OrdersInProgressFragment fragment;

    @Override
    public void onClick(View v) {
        // The refresh event is posted before the switch event.
        EventBus.getDefault().post(new EventRefresh(0, true));
        EventBus.getDefault().post(new EventSwitch(5012));
    }
}
