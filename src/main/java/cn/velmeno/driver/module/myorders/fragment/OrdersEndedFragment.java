/*
 * Shows the driver's ended orders, requested with status 3, as a paged pull-to-refresh list backed
 * by a QuickAdapter. createView wires the views and listeners and then calls loadOrders for page
 * 1. Pull-down, retry taps and message 104 from the host activity reset paging and call loadOrders
 * again, while reaching the end of the list calls loadNextPage. Both loaders post the same
 * parameters to the same URL under the tag "orders_end_request", which onDestroy cancels. They
 * share pageIndex, loadedAll and the orders list, and each row's look is chosen in bindStatus and
 * filled in by bindOrder.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.BaseAdapterHelper;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseFragment;
import cn.velmeno.driver.model.OrdersTransportation;
import cn.velmeno.driver.model.event.EventRefresh;
import cn.velmeno.driver.model.event.EventSwitch;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.myorders.activity.SignedOrderActivity;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.ui.pulltorefresh.OnLoadMoreListener;
import cn.velmeno.driver.ui.pulltorefresh.OnRefreshListener;
import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshBase;
import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshListView;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.DateUtils;
import cn.velmeno.driver.util.HtmlUtils;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.util.NumberFormatUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrdersEndedFragment extends BaseFragment {

    /**
     * Host activity as cast in onAttach; attaching this fragment to any activity that is not a
     * MainActivity throws ClassCastException there.
     */
    private MainActivity activity;
    private View emptyView;

    LoadingLayout loadingLayout;
    PullToRefreshListView listView;
    QuickAdapter<OrdersTransportation.DataA.DataB> adapter;
    /**
     * Holds the page returned by loadOrders, and loadNextPage appends later pages to this same
     * list before handing it to adapter.replaceAll. It stays null until the first successful
     * page-1 response assigns it.
     */
    ArrayList<OrdersTransportation.DataA.DataB> orders;
    ImageView errorImage;
    TextView errorText;
    private Button reloadButton;

    /**
     * Set once a page comes back with fewer than 20 rows. While it is true, loadNextPage sends
     * nothing, and resetPage clears it.
     */
    boolean loadedAll = false;
    /**
     * One-based page number sent as "page". It only moves forward after a full page of 20 rows, so
     * it names the next page to request: after two full pages it is 3.
     */
    int pageIndex = 1;

    /**
     * Created without a Looper argument, so it runs on the thread that constructs the fragment.
     * Message 104 shows the loading layout and refetches from page 1, exactly like the retry taps.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 104:
                    loadingLayout.showLoading();
                    resetPage();
                    loadOrders();
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
        // Handing the handler to the activity is what lets the activity trigger a reload. Messages
        // should only arrive after createView has set loadingLayout and listView, which the
        // handler uses.
        this.activity.setPersonalCenterHandler(handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still pending under the tag that loadOrders and loadNextPage both pass
        // to HttpClient.post.
        HttpClient.cancel("orders_end_request");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every ID looked up below must exist in this layout, or findViewById returns null and the
        // calls on it throw.
        View view = inflater.inflate(R.layout.fragment_orders_appraising, container, false);

        loadingLayout = (LoadingLayout) view.findViewById(R.id.loadingLayout);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);

        errorImage = (ImageView) view.findViewById(R.id.loadingErrorImage);
        errorText = (TextView) view.findViewById(R.id.loadingErrorText);
        reloadButton = (Button) view.findViewById(R.id.loadingReload);
        // Retry calls resetPage, so it reloads from the first page.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                resetPage();
                loadOrders();
            }
        });
        // Tapping the loading layout itself also retries. The callbacks make it clickable only in
        // error states and set it unclickable after a successfully parsed page.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                resetPage();
                loadOrders();
            }
        });

        // setupAdapter must run before loadOrders, because handleResponse calls getCount, clear
        // and addAll on the adapter.
        setupAdapter();
        loadingLayout.showLoading();

        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts at page 1, so the page-1 response replaces all rows,
                // including pages appended by load-more.
                resetPage();
                loadOrders();
            }
        });
        // loadNextPage returns at once when loadedAll is set, so load-more events after the last
        // page send no request.
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        loadOrders();

        // The empty view stands in place of the list while it holds no orders. Its handlers post a
        // refresh and a switch event, and tapping the whole view or its reload button does the same thing.
        emptyView = View.inflate(context, R.layout.layout_empty, null);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventRefresh(0, true));
                EventBus.getDefault().post(new EventSwitch(5012));
            }
        });
        emptyView.findViewById(R.id.emptyReload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventRefresh(0, true));
                EventBus.getDefault().post(new EventSwitch(5012));
            }
        });
        ((TextView) emptyView.findViewById(R.id.emptyContent)).setText("您还没有已结束的运单，别再犹豫啦！");
        listView.setEmptyView(emptyView);

        return view;
    }

    /**
     * Only resets the paging state. The adapter keeps its rows until the next page-1 response
     * clears or replaces them, which every page-1 branch in handleResponse does.
     */
    final void resetPage() {
        loadedAll = false;
        pageIndex = 1;
    }

    /**
     * Posts a request for page pageIndex with page_size 20, plus the sign and token saved in
     * AppPreferences, which are empty strings when absent. Every caller resets pageIndex to 1
     * first, so the response is handled as the first page.
     */
    final void loadOrders() {
        listView.showRefreshing();
        Map<String, String> params = new HashMap<String, String>();
        params.put("status", "3");
        params.put("page", pageIndex + "");// 页数
        params.put("page_size", "20");// 页大小
        // form_token and time both come from the current milliseconds, but from two separate
        // calls, so they can differ by one.
        params.put("form_token", System.currentTimeMillis() + "");// form_token
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.checkOrderUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // A failed request marks the footer as failed, shows the error view and makes the
                // loading layout clickable, so tapping it retries from page 1.
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                listView.onRefreshComplete();
                listView.showLoadFailed();
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            // Handles the page-1 result, traced with a page size of 20. 0 rows clears the adapter
            // and shows the empty state. 7 rows replaces the rows, marks everything loaded and
            // leaves pageIndex at 1. 20 rows replaces the rows and moves pageIndex to 2 for
            // loadNextPage.
            public void handleResponse(String result) {
                listView.onRefreshComplete();
                // Content is shown before parsing, and a parse failure in the catch block switches
                // back to the error view.
                loadingLayout.showContent();
                if (JsonUtils.isStatusOk(result)) {
                    Gson gson = new Gson();
                    try {
                        OrdersTransportation order = gson.fromJson(result, OrdersTransportation.class);
                        // orders now holds only this page, and later pages are appended to this
                        // list.
                        orders = (ArrayList<OrdersTransportation.DataA.DataB>) order.data.data;
                        if (pageIndex == 1 && adapter.getCount() == 0) {
                            adapter.clear();
                        }
                        if (pageIndex == 1 && orders.isEmpty()) {
                            adapter.clear();
                            listView.showEmptyState();
                            return;
                        } else {
                            // A short first page is the whole result set, so load-more is turned
                            // off and no request for page 2 is ever made.
                            if (pageIndex == 1 && orders.size() < 20) {
                                listView.setAllLoaded();
                                loadedAll = true;
                                adapter.clear();
                                adapter.addAll(orders);
                                loadingLayout.showContent();
                                return;
                            }
                            if (pageIndex > 1 && (orders.isEmpty() || orders.size() < 20)) {
                                listView.setNoMoreData();
                                loadedAll = true;
                                return;
                            }
                            adapter.clear();
                            adapter.addAll(orders);
                            pageIndex++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listView.onRefreshComplete();
                        listView.showLoadFailed();
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                        return;
                    }
                    // The empty and short-page returns skip this line and leave the layout's
                    // clickable state as it was; only the full-page path reaches it.
                    loadingLayout.setClickable(false);
                } else {
                    // A non-OK status only shows the server message as mapped by ErrorMessages.
                    // The list keeps its rows, and the content view set above stays shown.
                    String message = JsonUtils.getMessage(result);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                boolean netWorkAvailable = NetworkUtils.isNetworkAvailable(OrdersEndedFragment.this.context);
                if (!netWorkAvailable) {
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    ToastUtil.showToast(OrdersEndedFragment.this.context, "网络连接失败，请检查一下网络设置");
                    errorImage.setImageResource(R.drawable.ic_network_failed);
                    errorText.setText("网络连接失败，请检查一下网络设置");
                }
                return netWorkAvailable;
            }
        }, "orders_end_request", context);
    }

    /**
     * Requests page pageIndex with the same parameters as loadOrders and appends the result to
     * orders. Errors only turn the loading layout into the error view while the adapter is empty,
     * so rows already shown stay visible.
     */
    final void loadNextPage() {
        if (!loadedAll) {
            listView.showRefreshing();
            Map<String, String> params = new HashMap<String, String>();
            params.put("status", "3");
            params.put("page", pageIndex + "");// 页数
            params.put("page_size", "20");// 页大小
            params.put("form_token", System.currentTimeMillis() + "");// form_token
            params.put("time", System.currentTimeMillis() + "");
            params.put("sign", AppPreferences.getInstance().getString("sign", ""));
            params.put("token", AppPreferences.getInstance().getString("token", ""));
            HttpClient.post(ApiUrls.checkOrderUrl, params, new ResultCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }

                @Override
                public void onError(Request request, Exception e) {
                    ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                    listView.onRefreshComplete();
                    listView.showLoadFailed();
                    if (adapter.getCount() == 0) {
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                    }
                }

                // Appends the page and refreshes the adapter with replaceAll. Traced from
                // pageIndex 2 after a full first page: 20 rows shows 40, moves pageIndex to 3 and
                // shows the completion toast. 5 rows shows 25, sets the no-more-data footer and
                // loadedAll, and leaves pageIndex at 2.
                public void handleResponse(String result) {
                    listView.onRefreshComplete();
                    if (JsonUtils.isStatusOk(result)) {
                        Gson gson = new Gson();
                        try {
                            OrdersTransportation order = gson.fromJson(result, OrdersTransportation.class);
                            ArrayList<OrdersTransportation.DataA.DataB> data = (ArrayList<OrdersTransportation.DataA.DataB>) order.data.data;
                            // This early return also skips the showContent and setClickable calls
                            // below; the rows are still appended before returning.
                            if (pageIndex > 1 && (data.isEmpty() || data.size() < 20)) {
                                listView.setNoMoreData();
                                loadedAll = true;
                                orders.addAll(data);
                                adapter.replaceAll(orders);
                                return;
                            }
                            orders.addAll(data);
                            adapter.replaceAll(orders);
                            pageIndex++;
                            ToastUtil.showToast(context, "加载完毕！");
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                            listView.showLoadFailed();
                            if (adapter.getCount() == 0) {
                                loadingLayout.showError();
                                loadingLayout.setClickable(true);
                            }
                            return;
                        }
                        // This is skipped after an exception in the try block, so the content
                        // view is shown only when the page was appended.
                        loadingLayout.showContent();
                        loadingLayout.setClickable(false);
                    } else {
                        String message = JsonUtils.getMessage(result);
                        ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
                    }
                }

                @Override
                public boolean onBefore(Request request, Context context) {
                    boolean netWorkAvailable = NetworkUtils.isNetworkAvailable(OrdersEndedFragment.this.context);
                    if (!netWorkAvailable) {
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                        ToastUtil.showToast(OrdersEndedFragment.this.context, "网络连接失败，请检查一下网络设置");
                        errorImage.setImageResource(R.drawable.ic_network_failed);
                        errorText.setText("网络连接失败，请检查一下网络设置");
                    }
                    return netWorkAvailable;
                }
            }, "orders_end_request", context);
        }
    }

    /**
     * Resets paging and the list footer, then builds the adapter over orders, with convert passing
     * each row to bindStatus. It is called once from createView before the first load.
     */
    private void setupAdapter() {
        resetPage();
        listView.resetFooter();
        adapter = new QuickAdapter<OrdersTransportation.DataA.DataB>(context, R.layout.item_orders_settlement, orders) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final OrdersTransportation.DataA.DataB item) {
                bindStatus(helper, item);
            }

            // Picks the row style: order_status "9.0" is checked first, then driver_order_type
            // "3". Within each, driver_failed_order_order_status "1" gives the failed style, with
            // time and price hidden and grey price text; any other value gives the completed or
            // expired style with a date. Rows matching neither case get no changes here, and
            // bindOrder is not called for them.
            protected void bindStatus(final BaseAdapterHelper helper, final OrdersTransportation.DataA.DataB order) {
                // Opens SignedOrderActivity with order_sn and one boolean extra naming the kind of
                // ended order. It follows the same branch order as the display code below, so for
                // rows matching neither case the click does nothing.
                helper.setOnClickListener(R.id.itemButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("9.0".equals(order.order_status)) {//完成签收
                            if ("1".equals(order.driver_failed_order_order_status)) {
                                Intent intent = new Intent(OrdersEndedFragment.this.context, SignedOrderActivity.class);
                                intent.putExtra("order_sn", order.order_sn);
                                intent.putExtra("is_failure_order", true);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(OrdersEndedFragment.this.context, SignedOrderActivity.class);
                                intent.putExtra("order_sn", order.order_sn);
                                intent.putExtra("is_complete_order", true);
                                startActivity(intent);
                            }
                        } else if ("3".equals(order.driver_order_type)) {
                            if ("1".equals(order.driver_failed_order_order_status)) {
                                Intent intent = new Intent(OrdersEndedFragment.this.context, SignedOrderActivity.class);
                                intent.putExtra("order_sn", order.order_sn);
                                intent.putExtra("is_failure_order", true);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(OrdersEndedFragment.this.context, SignedOrderActivity.class);
                                intent.putExtra("order_sn", order.order_sn);
                                intent.putExtra("is_out_of_date_order", true);
                                startActivity(intent);
                            }
                        }
                    }
                });

                if ("9.0".equals(order.order_status)) {
                    if ("1".equals(order.driver_failed_order_order_status)) {
                        helper.setVisible(R.id.orderTimeLabel, false);
                        helper.setVisible(R.id.orderTime, false);
                        helper.setVisible(R.id.itemPrice, false);
                        helper.setText(R.id.orderStatusText, "竞价失败");
                        helper.setTextColor(R.id.varOrderPrice, Color.parseColor("#666666"));
                        bindOrder(helper, order);
                    } else {
                        helper.setVisible(R.id.orderTimeLabel, true);
                        helper.setVisible(R.id.orderTime, true);
                        helper.setVisible(R.id.itemPrice, true);
                        helper.setText(R.id.itemPrice, "签收");
                        helper.setText(R.id.orderStatusText, "运单完成");
                        helper.setTextColor(R.id.varOrderPrice, Color.parseColor("#FF8000"));
                        // A null complete_time is passed to DateUtils.formatDateTime as "0".
                        helper.setText(R.id.orderTime, DateUtils.formatDateTime(order.complete_time == null ? "0" : order.complete_time));
                        bindOrder(helper, order);
                    }
                } else if ("3".equals(order.driver_order_type)) {
                    if ("1".equals(order.driver_failed_order_order_status)) {
                        helper.setVisible(R.id.orderTimeLabel, false);
                        helper.setVisible(R.id.orderTime, false);
                        helper.setVisible(R.id.itemPrice, false);
                        helper.setText(R.id.orderStatusText, "竞价失败");
                        helper.setTextColor(R.id.varOrderPrice, Color.parseColor("#666666"));
                        bindOrder(helper, order);
                    } else {
                        helper.setVisible(R.id.orderTimeLabel, true);
                        helper.setVisible(R.id.orderTime, true);
                        helper.setVisible(R.id.itemPrice, true);
                        // A null goods_delivery_date is passed as "0" here, though bindOrder
                        // passes the same field unchanged.
                        helper.setText(R.id.orderTime, DateUtils.formatDateTime(order.goods_delivery_date == null ? "0" : order.goods_delivery_date));
                        helper.setText(R.id.itemPrice, "失效");
                        helper.setText(R.id.orderStatusText, "运单失效");
                        helper.setTextColor(R.id.varOrderPrice, Color.parseColor("#666666"));
                        bindOrder(helper, order);
                    }
                }
            }
        };

        listView.setAdapter(adapter);
    }

    /**
     * Fills the fields shared by every styled row. Each short address must contain a comma: it is
     * split on commas, and parts 0 and 1 become city and area, so "A,B" gives city A and area B. A
     * value without a comma throws ArrayIndexOutOfBoundsException.
     */
    final void bindOrder(BaseAdapterHelper helper, OrdersTransportation.DataA.DataB order) {
        String[] addressOutSplit = order.consignor_address_short.split(",");// 发货地
        String[] addressInSplit = order.consignee_address_short.split(",");// 收货地

        helper.setText(R.id.varCityAddressOut, addressOutSplit[0]);
        helper.setText(R.id.varAreaAddressOut, addressOutSplit[1]);
        helper.setText(R.id.varOrderPrice, order.order_quote);
        helper.setVisible(R.id.varOrderUnit, false);
        helper.setVisible(R.id.orderArrow, false);
        helper.setVisible(R.id.varPriceType, false);
        helper.setText(R.id.varCityAddressIn, addressInSplit[0]);
        helper.setText(R.id.varAreaAddressIn, addressInSplit[1]);

        helper.setText(R.id.itemCargo, order.goods_attr_desc + "    " + NumberFormatUtils.formatDecimal(order.weight, 4)
                + "吨    "
                + NumberFormatUtils.formatDecimal(order.volume, 4)
                + "方");
        helper.setText(R.id.varOfferValidDate, DateUtils.formatDateTime(order.goods_delivery_date));// 期望提货日期
        helper.setText(R.id.varOfferBiddingDate, DateUtils.formatDateTime(order.goods_arrival_date));// 期望到货日期

        helper.setText(R.id.orderVehicles, order.cart);

        // include_tax, need_carry and need_insurance must be integer strings, or Integer.parseInt
        // throws NumberFormatException. Only the value 1 counts as enabled.
        boolean varTaxBooleanenabled = Integer.parseInt(order.include_tax) == 1;
        boolean varLoadingBooleanenabled = Integer.parseInt(order.need_carry) == 1;
        boolean varInsuranceBooleanenabled = Integer.parseInt(order.need_insurance) == 1;

        // The remark and the three flags go through HtmlUtils.appendIcons, and the result is
        // parsed by Html.fromHtml with the image getter from HtmlUtils and no tag handler.
        helper.setText(R.id.orderLabelText, Html.fromHtml(HtmlUtils.appendIcons(
                order.remark, varTaxBooleanenabled, varLoadingBooleanenabled, varInsuranceBooleanenabled),
                HtmlUtils.createImageGetter(context), null));
    }
}
