/*
 * Handles the response to the start-transport POST that OrdersInProgressFragment.startTransport
 * sends. onBefore checks connectivity first. When online, it shows a cancelable progress dialog in
 * the fragment's shared progressDialog field, which onError and handleResponse dismiss. An ok
 * status posts EventRefresh(2, true) and opens the in-transit screen for the order. Any other
 * status shows the mapped server message.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.content.Context;
import android.content.Intent;

import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.model.event.EventRefresh;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.myorders.activity.OrderInTransportationActivity;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.ToastUtil;

import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * 开始运输
 */
class StartTransportCallback extends ResultCallback {

    private final OrdersInProgressFragment fragment;
    /**
     * Kept from the request so the success path can open OrderInTransportationActivity for the
     * same order.
     */
    private final String orderNo;

    /**
     * 开始运输
     * @param orderNo
     */
    StartTransportCallback(OrdersInProgressFragment fragment, String orderNo) {
        this.fragment = fragment;
        this.orderNo = orderNo;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    @Override
    public void onError(Request request, Exception error) {
        // The dialog is only created by onBefore, so it may still be null here.
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
        ToastUtil.showToast(fragment.context, "系统繁忙，请稍后再试");
    }

    /**
     * 请求返回数据处理
     * @param response
     */
    public void handleResponse(String response) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
        if (JsonUtils.isStatusOk(response)) {

            // 发送更新成功消息
            EventBus.getDefault().post(new EventRefresh(2, true));

            // The refresh event is posted before the activity starts, in the same order as
            // ArriveDeliveryCallback.
            Intent intent = new Intent();
            intent.putExtra("order_sn", orderNo);
            intent.setClass(fragment.context, OrderInTransportationActivity.class);
            fragment.startActivity(intent);
        } else {
            String message = JsonUtils.getMessage(response);
            ToastUtil.showToast(fragment.context, ErrorMessages.getErrorMessage(message));
        }
    }

    @Override
    public boolean onBefore(Request request, Context id) {
        boolean ok = NetworkUtils.isNetworkAvailable(fragment.context);
        if (ok) {
            // Overwrites the fragment field that ArriveDeliveryCallback also writes.
            fragment.progressDialog = new MessageDialog(fragment.getActivity(), "数据请求中");
            fragment.progressDialog.setCancelable(true);
            fragment.progressDialog.setCanceledOnTouchOutside(true);
            fragment.progressDialog.show();
        } else {
            // When offline no dialog is shown, and false is returned to the caller of onBefore.
            ToastUtil.showToast(fragment.context, "网络连接失败，请检查一下网络设置");
        }
        return ok;
    }
}
