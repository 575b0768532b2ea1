/*
 * Handles the response to the "arrived at the pickup place" POST that
 * OrdersInProgressFragment.arriveDelivery sends. onBefore checks connectivity first. When online,
 * it opens a cancelable progress dialog and stores it in the fragment's shared progressDialog
 * field; onError or handleResponse later dismisses it. An ok status posts EventRefresh(2, true)
 * and opens the print-order screen for the same order number. Any other status shows the server
 * message after mapping it through ErrorMessages.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.content.Context;
import android.content.Intent;

import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.model.event.EventRefresh;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.myorders.activity.TransportPrintOrderActivity;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.ToastUtil;

import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * 抵达发货地回调函数
 */
class ArriveDeliveryCallback extends ResultCallback {

    private final OrdersInProgressFragment fragment;
    /**
     * Order number sent with the request, reused as the order_sn extra when the post succeeds.
     */
    private final String orderNo;

    /**
     * 抵达发货地
     * @param orderNo
     */
    ArriveDeliveryCallback(OrdersInProgressFragment fragment, String orderNo) {
        this.fragment = fragment;
        this.orderNo = orderNo;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    @Override
    public void onError(Request request, Exception error) {
        // progressDialog is only created by onBefore, so it may still be null here.
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
        ToastUtil.showToast(fragment.context, "系统繁忙，请稍后再试");
    }

    /**
     * 处理HTTP响应
     * @param response 返回字符串
     */
    public void handleResponse(String response) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
        if (JsonUtils.isStatusOk(response)) {

            // The refresh event is posted before the next screen starts; StartTransportCallback
            // posts the same EventRefresh(2, true) on its own success.
            EventBus.getDefault().post(new EventRefresh(2, true));

            Intent intent = new Intent();
            intent.putExtra("order_sn", orderNo);
            intent.setClass(fragment.context, TransportPrintOrderActivity.class);
            fragment.startActivity(intent);
        } else {
            // A non-ok status leaves the list untouched and only shows the mapped message.
            String message = JsonUtils.getMessage(response);
            ToastUtil.showToast(fragment.context, ErrorMessages.getErrorMessage(message));
        }
    }

    /**
     * 请求数据之前检查网络连接状态，如果网络已经连接，开始请求数据，否则提示网络已经断开
     * @param request 请求正文
     */
    @Override
    public boolean onBefore(Request request, Context id) {
        boolean ok = NetworkUtils.isNetworkAvailable(fragment.context);
        if (ok) {
            // Overwrites the fragment field that StartTransportCallback also writes, so both
            // actions share one dialog slot.
            fragment.progressDialog = new MessageDialog(fragment.getActivity(), "数据请求中");
            fragment.progressDialog.setCancelable(true);
            fragment.progressDialog.setCanceledOnTouchOutside(true);
            fragment.progressDialog.show();
        } else {
            // When offline no dialog is created, and false is returned to the caller of onBefore.
            ToastUtil.showToast(fragment.context, "网络连接失败，请检查一下网络设置");
        }
        return ok;
    }
}
