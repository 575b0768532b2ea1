/*
 * Shows the driver's orders in progress as a paged pull-to-refresh list and starts the actions
 * offered by each row. loadOrders and loadMoreOrders post the same query with the current pageNo
 * and a page size of 20. RefreshResponseCallback and LoadMoreCallback then fill orders and the
 * adapter: they advance pageNo after a full page and set noMoreData after a short one. The helper
 * classes in this package read and write the package-private fields directly, so loadingLayout,
 * ordersListView, ordersAdapter, orders, pageNo, noMoreData and progressDialog are shared state.
 * startTransport and arriveDelivery post single-order actions whose callbacks open the next
 * screen.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.BaseAdapterHelper;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.base.BaseFragment;
import cn.velmeno.driver.model.OrdersTransportation;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshListView;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.util.DateUtils;
import cn.velmeno.driver.util.HtmlUtils;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.NumberFormatUtils;
import cn.velmeno.driver.module.http.HttpClient;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrdersInProgressFragment extends BaseFragment {

    // 加载动画
    LoadingLayout loadingLayout;

    /**
     * 错误重试按钮
     */
    private Button retryButton;
    /**
     * errorImage and errorText are switched to the network-failure image and text by the list
     * callbacks' onBefore when the network is down.
     */
    ImageView errorImage;
    TextView errorText;

    /**
     * ListView相关变量
     */
    PullToRefreshListView ordersListView;
    /**
     * Replaced by RefreshResponseCallback with each first-page result and appended to by
     * LoadMoreCallback; it stays null until a refresh assigns it.
     */
    ArrayList<OrdersTransportation.DataA.DataB> orders;
    /**
     * Created in setupAdapter as an OrdersAdapter. The callbacks read its count to decide whether
     * to show the error view or the empty state.
     */
    QuickAdapter<OrdersTransportation.DataA.DataB> ordersAdapter;

    /**
     * 进度提示对话框
     */
    AlertDialog progressDialog;

    /**
     * 运单列表空白提示视图
     */
    private View emptyView;

    /**
     * Html 运单备注信息
     */
    private Spanned remarkText;

    /**
     * 页码
     */
    int pageNo = 1;

    /**
     * 运单是否全部加载完毕
     */
    boolean noMoreData;

    /**
     * 记录列表滚动位置
     */
    int scrollPosition = 0;

    /**
     * 记录列表滚动偏移
     */
    int scrollOffset = 0;

    /**
     * 记录MainActivity
     */
    private MainActivity mainActivity;

    /**
     * 个人资料是否已完善
     */
    boolean profileCompleted = false;

    /**
     * 绑定所属Activity时的回调函数
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only attach to a MainActivity.
        mainActivity = (MainActivity) activity;
        // handler is created by a field initializer, so it already exists when onAttach registers
        // it with MainActivity for both message kinds.
        mainActivity.setMultiMessageHandler(handler);
        mainActivity.setMessageReminderHandler(handler);
    }

    /**
     * 销毁时取消网络请求
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests are cancelled by the tag given to HttpClient.post, so these strings must
        // match the tags used there.
        HttpClient.cancel("orders_in_progress_request");
        HttpClient.cancel("start_transport_and_print_post");
        HttpClient.cancel("arrived_delivery_place_post");
    }

    /**
     * Fragment中的主视图
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_in_progress, container, false); // 加载视图
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_container); // 加载动画

        // 初始化下拉刷新
        ordersListView = (PullToRefreshListView) view.findViewById(R.id.list_delivery); // ListView容器，下拉刷新和上拉加载更多

        // 错误重试视图
        retryButton = (Button) view.findViewById(R.id.button_retry); // 重试按钮
        errorImage = (ImageView) view.findViewById(R.id.image_error);
        errorText = (TextView) view.findViewById(R.id.text_error);
        // Both the retry button and the loading layout lead to a reload from page one with paging
        // reset.
        retryButton.setOnClickListener(new RetryClickListener(this));
        loadingLayout.setOnClickListener(new LoadingRetryClickListener(this));

        // The adapter must exist before loadOrders runs, because the response callbacks read and
        // fill ordersAdapter.
        setupAdapter(); // 初始化适配器
        loadingLayout.showLoading(); // 显示加载动画

        /**
         * 设置下拉刷新监听回调函数
         */
        ordersListView.setOnRefreshListener(new OrdersRefreshListener(this));

        /**
         * 设置上拉加载更多回调函数
         */
        ordersListView.setOnLoadMoreListener(new OrdersLoadMoreListener(this));

        // The first page is requested while the view is still being built; the results arrive
        // through RefreshResponseCallback.
        loadOrders(); // 加载运单列表

        // The empty prompt stands in place of the list while it holds no orders.
        emptyView = View.inflate(context, R.layout.layout_empty_view, null);
        emptyView.setOnClickListener(new EmptyViewClickListener(this));

        emptyView.findViewById(R.id.button_place_order).setOnClickListener(new EmptyButtonClickListener(this));

        TextView messageTextView = (TextView) emptyView.findViewById(R.id.text_empty);
        messageTextView.setText("您还没有进行中的运单，别再犹豫啦！");
        // The list shows this prompt in place of rows; RefreshResponseCallback also calls
        // showEmptyState for an empty first page.
        ordersListView.setEmptyView(emptyView);

        /**
         * 设置列表滚动监听回调函数
         */
        ordersListView.setOnScrollListener(new OrdersScrollListener(this));

        return view;
    }

    /**
     * 重置 pageNo
     */
    final void resetPaging() {
        // Called before every reload from page one: pull-to-refresh, both retry listeners, handler
        // message 103 and setupAdapter.
        noMoreData = false;
        pageNo = 1;
    }

    /**
     * 运单加载函数
     */
    final void loadOrders() {
        ordersListView.showRefreshing();
        Map<String, String> params = new HashMap<>();
        params.put("status", "2");
        // pageNo starts at 1, and the callbacks advance it only after a full page of 20 rows.
        params.put("page", pageNo + "");
        params.put("page_size", "20");
        // form_token and time both come from the clock but are read separately, so they can differ
        // by a millisecond.
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));

        // The tag is shared with loadMoreOrders, so one cancel call stops either list request.
        HttpClient.post(ApiUrls.checkOrderUrl, params, new RefreshResponseCallback(this), "orders_in_progress_request", context);
    }

    /**
     * 加载更多运单的HTTP请求函数
     */
    final void loadMoreOrders() {
        // Once a short page sets noMoreData, load-more gestures send nothing until resetPaging
        // clears it. Example: after a refresh returns 20 rows, pageNo is 2, so this requests page
        // 2.
        if (!noMoreData) {
            ordersListView.showRefreshing(); // 显示下拉刷新视图
            Map<String, String> params = new HashMap<>();
            params.put("status", "2");
            params.put("page", pageNo + "");
            params.put("page_size", "20");
            params.put("form_token", System.currentTimeMillis() + "");
            params.put("time", System.currentTimeMillis() + "");
            params.put("sign", AppPreferences.getInstance().getString("sign", ""));
            params.put("token", AppPreferences.getInstance().getString("token", ""));

            // LoadMoreCallback appends the result to orders instead of replacing them.
            HttpClient.post(ApiUrls.checkOrderUrl, params, new LoadMoreCallback(this), "orders_in_progress_request", context);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page cancels the list and start-transport requests; the arrive-delivery post
        // is cancelled only in onDestroy.
        if (!isVisibleToUser) {
            HttpClient.cancel("orders_in_progress_request");
            HttpClient.cancel("start_transport_and_print_post");
        }
    }

    /**
     * 适配器初始化值
     */
    private void setupAdapter() {
        // Resetting here means the adapter starts on page one with noMoreData cleared.
        resetPaging(); // 重置 pageNo 为1次页
        ordersListView.resetFooter(); // 重置上拉加载更多区域
        OrderItemTypeSupport itemTypeSupport = new OrderItemTypeSupport(this); // 工厂方法
        // OrdersAdapter keeps this fragment so its listeners can call bindOrderItem,
        // startTransport and arriveDelivery.
        ordersAdapter = new OrdersAdapter(this, context, orders, itemTypeSupport); // 适配器
        ordersListView.setAdapter(ordersAdapter);
    }

    /**
     * Handler消息处理器
     */
    public Handler handler = new OrdersMessageHandler(this);

    /**
     * 绑定运单列表项
     * @param helper  辅助类
     * @param item 列表数据项
     */
    final void bindOrderItem(BaseAdapterHelper helper, final OrdersTransportation.DataA.DataB item) {
        // Each short address must hold at least two comma-separated parts: part 0 is shown as the
        // city and part 1 as the place.
        String[] consignorAddress = item.consignor_address_short.split(",");
        String[] consigneeAddress = item.consignee_address_short.split(",");

        helper.setText(R.id.text_consignor_city, consignorAddress[0]);
        helper.setText(R.id.text_consignor, consignorAddress[1]);
        helper.setText(R.id.text_quote, item.order_quote);

        // All three call icons are hidden on every row this method binds.
        helper.setVisible(R.id.image_call_dispatcher, false);
        helper.setVisible(R.id.image_call_sender, false);
        helper.setVisible(R.id.image_call_consignee, false);
        helper.setText(R.id.text_consignee_city, consigneeAddress[0]);
        helper.setText(R.id.text_consignee, consigneeAddress[1]);
        helper.setText(R.id.text_cargo_info, item.goods_attr_desc + "    " + NumberFormatUtils.formatDecimal(item.weight, 4) + "吨" + "    " + NumberFormatUtils.formatDecimal(item.volume, 4) + "方");
        helper.setText(R.id.text_pickup_date, DateUtils.formatDateTime(item.goods_delivery_date));
        helper.setText(R.id.text_delivery_date, DateUtils.formatDateTime(item.goods_arrival_date));
        helper.setText(R.id.text_cart, item.cart);

        // include_tax, need_carry and need_insurance must parse as integers. Only the value 1
        // counts as true, and each flag adds its icon to the remark HTML.
        boolean includeTax = Integer.parseInt(item.include_tax) == 1 ? true : false; // 是否含税
        boolean needCarry = Integer.parseInt(item.need_carry) == 1 ? true : false; // 搬运服务
        boolean needInsurance = Integer.parseInt(item.need_insurance) == 1 ? true : false; // 保险服务
        String content = item.remark;
        // remarkText is a field that each bind overwrites, so it holds only the latest row's
        // remark. The image getter supplies the drawables for img tags in the HTML.
        remarkText = Html.fromHtml(HtmlUtils.appendIcons(content, includeTax, needCarry, needInsurance), HtmlUtils.createImageGetter(context), null);
        helper.setText(R.id.text_remark, remarkText);
    }

    /**
     * 开始运输并打印
     * @param orderNo 单号
     */
    final void startTransport(final String orderNo) {
        Map<String, String> params = new HashMap<>();
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("order_sn", orderNo);
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        // The tag matches the cancel calls in onDestroy and setUserVisibleHint.
        // StartTransportCallback gets the order number so it can open the in-transit screen for
        // it.
        HttpClient.post(ApiUrls.deliveryOrderUrl, params, new StartTransportCallback(this, orderNo), "start_transport_and_print_post", context);
    }

    /**
     * 已抵达发货地
     * @param orderNo 订单号
     */
    final void arriveDelivery(final String orderNo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("order_sn", orderNo);
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        // This tag is cancelled only in onDestroy. ArriveDeliveryCallback opens the print screen
        // for orderNo on an ok status.
        HttpClient.post(ApiUrls.driverComingUrl, params, new ArriveDeliveryCallback(this, orderNo), "arrived_delivery_place_post", context);
    }

    /**
     * 地理围栏处理器
     */
    Handler geofenceHandler = new GeofenceHandler(this);

    /**
     * 地理围栏广播接收器
     */
    private BroadcastReceiver geofenceReceiver = new GeofenceReceiver(this);

    /**
     * 定位客户端
     */
    private AMapLocationClient locationClient = null;

    /**
     * 定位参数
     */
    private AMapLocationClientOption locationOption = null;

    /**
     * 定位相关的PendingIntent
     */
    private PendingIntent locationIntent = null;
}
