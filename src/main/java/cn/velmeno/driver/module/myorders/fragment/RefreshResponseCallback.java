/*
 * Processes the response to loadOrders, which every reload from page one uses. It first ends the
 * refresh indicator and shows content. It then replaces the fragment's orders with the parsed page
 * and picks one of four cases from pageNo and the row count: empty first page, short first page,
 * short later page or full page. A full page replaces the current rows and advances pageNo. Short
 * pages set noMoreData, so load-more stops.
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
 * 下拉刷新响应回调函数
 */
class RefreshResponseCallback extends ResultCallback {

    private final OrdersInProgressFragment fragment;

    RefreshResponseCallback(OrdersInProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    @Override
    public void onError(Request request, Exception error) {
        ToastUtil.showToast(fragment.context, "系统繁忙，请稍后再试");
        fragment.ordersListView.onRefreshComplete();
        fragment.ordersListView.showLoadFailed();
        // Unlike LoadMoreCallback, this shows the error view even when rows are listed and makes
        // it clickable for a retry.
        fragment.loadingLayout.showError();
        fragment.loadingLayout.setClickable(true);
    }

    /**
     * 处理HTTP响应
     *
     * @param response 响应字符串
     */
    public void handleResponse(String response) {
        fragment.ordersListView.onRefreshComplete();
        // Content is shown before the status is checked, so a non-ok status or a parse error
        // leaves the list visible.
        fragment.loadingLayout.showContent();
        if (JsonUtils.isStatusOk(response)) {
            Gson gson = new Gson();
            try {
                OrdersTransportation result = gson.fromJson(response, OrdersTransportation.class);
                // The field is replaced, not appended to, and LoadMoreCallback later appends onto
                // this list.
                fragment.orders = (ArrayList<OrdersTransportation.DataA.DataB>) result.data.data;
                if (fragment.pageNo == 1 && fragment.ordersAdapter.getCount() == 0) { // 运单列表重新加载
                    fragment.ordersAdapter.clear(); // 清空列表
                }

                // Example: page 1 with 0 rows shows the empty prompt and keeps pageNo at 1.
                if (fragment.pageNo == 1 && fragment.orders.isEmpty()) {
                    fragment.ordersAdapter.clear();
                    fragment.ordersListView.showEmptyState();
                    return;
                } else if (fragment.pageNo == 1 && fragment.orders.size() < 20) { // 数据不足20条，已全部加载
                    // Example: page 1 with 12 rows shows all 12, sets noMoreData and leaves pageNo
                    // at 1, so load-more sends nothing.
                    fragment.ordersListView.setAllLoaded();
                    fragment.noMoreData = true;
                    fragment.ordersAdapter.clear(); // 清空运单列表
                    fragment.ordersAdapter.addAll(fragment.orders); // 添加新加载的运单
                    // Returning here skips the setClickable(false) call below.
                    fragment.loadingLayout.showContent();
                    return;
                } else if (fragment.pageNo > 1 && (fragment.orders.isEmpty() || fragment.orders.size() < 20)) { // 无更多数据
                    // Reached when a retry runs with pageNo above 1; a short page is appended
                    // to the list and sets noMoreData.
                    fragment.ordersAdapter.addAll(fragment.orders); // 添加新加载的运单
                    fragment.ordersListView.setNoMoreData();
                    fragment.noMoreData = true;
                    return;
                } else { // 运单满20条，替换列表并翻页
                    // Example: page 1 with 20 rows replaces the list with them and moves pageNo to
                    // 2 for the next load-more.
                    fragment.ordersAdapter.clear(); // 清空运单列表
                    fragment.ordersAdapter.addAll(fragment.orders); // 添加新加载的运单
                    fragment.pageNo++;
                }
            } catch (Exception e) {
                // A parse failure is only logged; the code still falls through and makes the
                // loading layout non-clickable.
                e.printStackTrace();
            }

            // 加载完毕
            fragment.loadingLayout.setClickable(false);

        } else {
            // A non-ok status keeps the current rows and paging and only shows the mapped server
            // message.
            String message = JsonUtils.getMessage(response);
            ToastUtil.showToast(fragment.context, ErrorMessages.getErrorMessage(message));
        }
    }

    /**
     * HTTP请求之前的事件，判断网络是否连通
     */
    @Override
    public boolean onBefore(Request request, Context id) {
        // Returns whether the network is available. When it is not, the error view with the
        // network image and text becomes clickable, so a tap reloads through
        // LoadingRetryClickListener.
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
