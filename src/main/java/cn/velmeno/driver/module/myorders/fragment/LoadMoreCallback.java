/*
 * Processes the response to a load-more request from OrdersInProgressFragment.loadMoreOrders and
 * appends the next page to the fragment's orders list. On page 2 or later, a page with fewer than
 * 20 rows marks the end: the footer shows no more data, and noMoreData stops further requests. A
 * full page is appended and pageNo advances, so the next request fetches the following page.
 * Network, HTTP and parse failures show a failed footer. They switch the loading layout to its
 * clickable error state only while the list is empty.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.content.Context;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.model.OrdersTransportation;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.ToastUtil;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

/**
 * 加载更多回调监听
 */
class LoadMoreCallback extends ResultCallback {

    private final OrdersInProgressFragment fragment;

    LoadMoreCallback(OrdersInProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    @Override
    public void onError(Request request, Exception error) {
        ToastUtil.showToast(fragment.context, "系统繁忙，请稍后再试");
        // Ends the refresh indicator that loadMoreOrders started, before the failed footer is
        // shown.
        fragment.ordersListView.onRefreshComplete();
        fragment.ordersListView.showLoadFailed();
        // With rows already listed, the error view would cover them, so it appears only for an
        // empty adapter. setClickable(true) lets a tap reload from page one through
        // LoadingRetryClickListener.
        if (fragment.ordersAdapter.getCount() == 0) {
            fragment.loadingLayout.showError();
            fragment.loadingLayout.setClickable(true);
        }
    }

    /**
     * 处理HTTP响应
     * @param response
     */
    public void handleResponse(String response) {
        fragment.ordersListView.onRefreshComplete();
        if (JsonUtils.isStatusOk(response)) {
            Gson gson = new Gson();
            try {
                OrdersTransportation result = gson.fromJson(response, OrdersTransportation.class);
                ArrayList<OrdersTransportation.DataA.DataB> orders = (ArrayList<OrdersTransportation.DataA.DataB>) result.data.data;

                // Example: pageNo 3 with 7 rows returned appends the 7 rows, sets noMoreData and
                // leaves pageNo at 3. When pageNo is 1, this branch is never taken, even for a
                // short page.
                if (fragment.pageNo > 1 && (orders.isEmpty() || orders.size() < 20)) { // 无更多数据
                    fragment.ordersListView.setNoMoreData();
                    fragment.noMoreData = true;
                    fragment.orders.addAll(orders); // 将新加载的运单添加到原来的列表中
                    // The adapter is refilled with the whole accumulated list, not just the new
                    // rows.
                    fragment.ordersAdapter.replaceAll(fragment.orders);
                    // Returning here skips the showContent and setClickable(false) calls below.
                    return;
                } else {
                    fragment.orders.addAll(orders); // 将新加载的20条运单添加到原来的列表中
                    fragment.ordersAdapter.replaceAll(fragment.orders);
                    // Example: pageNo 2 with 20 rows appends them and moves pageNo to 3 for the
                    // next load-more.
                    fragment.pageNo++;
                    ToastUtil.showToast(fragment.context, "加载完毕！");
                }
            } catch (Exception e) {
                // Parse errors are logged; the footer offers a retry, and the error view only while
                // no rows are listed.
                e.printStackTrace();
                ToastUtil.showToast(fragment.context, "系统繁忙，请稍后再试");
                fragment.ordersListView.showLoadFailed();
                if (fragment.ordersAdapter.getCount() == 0) {
                    fragment.loadingLayout.showError();
                    fragment.loadingLayout.setClickable(true);
                }
                return;
            }

            // 加载完毕
            fragment.loadingLayout.showContent();
            // Content is now visible, so the layout stops taking retry taps.
            fragment.loadingLayout.setClickable(false);
        } else {
            // A non-ok status leaves rows, paging and footer as they were; only the refresh
            // indicator was ended above.
            String message = JsonUtils.getMessage(response);
            ToastUtil.showToast(fragment.context, ErrorMessages.getErrorMessage(message));
        }
    }

    /**
     * HTTP请求之前的事件，判断网络是否连通
     */
    @Override
    public boolean onBefore(Request request, Context id) {
        // Returns whether the network is available. When it is not, the loading layout switches to
        // its clickable error state with the network image and text, whatever the list holds.
        boolean ok = NetworkUtils.isNetworkAvailable(fragment.context);
        if (!ok) {
            fragment.loadingLayout.showError();
            fragment.loadingLayout.setClickable(true);
            ToastUtil.showToast(fragment.context, "网络连接失败，请检查一下网络设置");
            fragment.errorImage.setImageResource(R.drawable.error_networks);
            fragment.errorText.setText("网络连接失败，请检查一下网络设置");
        }
        return ok;
    }
}
