/*
 * Shows a paged, pull-to-refresh list of open orders (status 1, 20 per page) and lets a driver
 * ignore an order, call its broker, accept it or open its details. loadFirstPage and loadNextPage
 * share pageNumber, noMoreData and the orders list, so resetPaging must run before each reload.
 * Row buttons first check two stored preference flags; otherwise they call checkAuditStatus, which
 * replays the chosen action as a handler message once the audit has passed. onAttach hands the
 * handler to MainActivity so outside code can push new-order, ignore and refresh messages, and
 * request tags let lifecycle methods cancel requests in flight.
 */
package cn.velmeno.driver.module.orderssquare.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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
import cn.velmeno.driver.model.CheckInfo;
import cn.velmeno.driver.model.CheckInfoVO;
import cn.velmeno.driver.model.OrderPush;
import cn.velmeno.driver.model.OrderStatusVO;
import cn.velmeno.driver.model.OrderVO;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.orderssquare.activity.OrderDetailsActivity;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.PhoneDialer;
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
import cn.velmeno.driver.voice.TtsPlayer;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrdersSquareFragment extends BaseFragment {

    PullToRefreshListView listView;// 列表View
    LoadingLayout loadingLayout;// 加载动画View
    ImageView errorImage;
    TextView errorText;
    private Button refreshButton;
    private View progressContainer;
    View emptyView;

    /**
     * Next page to request. loadFirstPage sends it as it is, and a full page of 20 advances it, so
     * after a full first page it is 2 and loadNextPage asks for page 2.
     */
    int pageNumber = 1;// 页数
    /**
     * Set once a page shorter than 20 arrives. While it is true, loadNextPage sends nothing, until
     * resetPaging clears it.
     */
    boolean noMoreData;// 没有更多数据

    /**
     * Built once in setupList. Its rows either act at once or hand their action to
     * checkAuditStatus under handler codes 200 to 203.
     */
    QuickAdapter<OrderPush.Data1.Data2> adapter;// 列表适配器
    /**
     * Order whose button was pressed while the certificate flag was still false. Handler cases 200
     * to 203 read it after a passed audit, so it must be set before checkAuditStatus is called.
     */
    OrderPush.Data1.Data2 selectedOrder;// 当前选中的运单信息
    /**
     * Replaced by each first-page response and appended to by loadNextPage, which then pushes the
     * whole list into the adapter with replaceAll.
     */
    List<OrderPush.Data1.Data2> orders;// 运单数据
    private Spanned remarkText;// 运单备注信息
    /**
     * Created on the first new-order message while voice is on, and reused for later
     * announcements.
     */
    TtsPlayer voiceNavigator;// 语音播报
    /**
     * Holds the last value a row button read from the per-phone certificate preference.
     */
    boolean certificateChecked;

    private MainActivity mainActivity;// 主フォーム
    private NotificationManager notificationManager = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
        // The handler field is initialised at construction, before onAttach runs, so MainActivity
        // receives a ready handler. The cast above fails unless the host activity is MainActivity.
        mainActivity.setOrdersSquareHandler(handler);
    }

    // 自定义Handler，提供给外部调用
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Codes 10, 100 and 102 arrive from outside through MainActivity. Codes 200 to 203 are
            // sent by checkAuditStatus after a passed audit and act on selectedOrder.
            switch (msg.what) {
                case 10:// 新运单提示
                    // New-order notice: shows the progress banner, marks the list as fully loaded
                    // and hides the empty-state views. It then speaks an announcement only when
                    // the voice preference is on.
                    setProgressVisible(true);
                    listView.setAllLoaded();
                    setStatusViewsVisible(emptyView, false);
                    if (AppPreferences.getInstance().getBoolean("is_voice_navigation_open", false)) {
                        if (voiceNavigator == null) {
                            voiceNavigator = TtsPlayer.getInstance(getActivity());
                            voiceNavigator.init();
                        }
                        voiceNavigator.speak("您有新的运单消息");
                    }
                    break;
                case 100:// 忽略指定运单，随后继续刷新列表
                    String orderSn = (String) msg.obj;
                    // No break follows, so after the ignore request starts, control falls into
                    // case 102 and the list reloads at once. The success callback in ignoreOrder
                    // reloads it again later.
                    ignoreOrder(orderSn);
                case 102:// 刷新列表
                    setProgressVisible(false);
                    // Paging is reset before loading so that the request asks for page 1 and
                    // loadNextPage is enabled again.
                    resetPaging();
                    loadingLayout.showLoading();
                    loadFirstPage();// 清空数据，刷新列表
                    setStatusViewsVisible(emptyView, true);
                    break;
                case 200:// 忽略运单
                    // Reached after a passed audit. It shows the same confirm dialog that the
                    // row's ignore button shows when the certificate flag is already true.
                    IgnoreOrderFragment ignoreOrderFragment = new IgnoreOrderFragment("您确定要忽略此单吗？");
                    Bundle ignoreBundle = new Bundle();
                    ignoreBundle.putString("order_sn", selectedOrder.order_sn);
                    ignoreOrderFragment.setArguments(ignoreBundle);
                    ignoreOrderFragment.setCancelable(true);
                    ignoreOrderFragment.show(getActivity().getSupportFragmentManager(), null);
                    break;
                case 201:// 联系ブローカー
                    // Dials the broker of the order saved in selectedOrder.
                    PhoneDialer.call(context, selectedOrder.broker_tel);
                    break;
                case 202:// 确认接单
                    // Unlike the row's accept button, this path opens the confirm dialog directly
                    // after a passed audit, without first querying the order status.
                    OrderVO orderVo = new OrderVO();
                    orderVo.consignor_address_short = selectedOrder.consignor_address_short;// 出发城市
                    orderVo.consignee_address_short = selectedOrder.consignee_address_short;// 目的城市
                    orderVo.order_quote = selectedOrder.order_quote;// 运输報酬
                    orderVo.goods_attr_desc = selectedOrder.goods_attr_desc;// 货物描述
                    orderVo.weight = selectedOrder.weight;// 重量
                    orderVo.volume = selectedOrder.volume;// 体积
                    ConfirmAcceptOrderFragment confirmAcceptOrderfragment = new ConfirmAcceptOrderFragment();
                    Bundle confirmAcceptBundle = new Bundle();
                    // 5004 is passed as the from_where argument to ConfirmAcceptOrderFragment, the
                    // same value that queryOrderStatus passes.
                    confirmAcceptBundle.putInt("from_where", 5004);
                    confirmAcceptBundle.putString("order_sn", selectedOrder.order_sn);
                    confirmAcceptBundle.putSerializable("order", orderVo);
                    confirmAcceptOrderfragment.setArguments(confirmAcceptBundle);
                    confirmAcceptOrderfragment.setCancelable(true);
                    confirmAcceptOrderfragment.show(getActivity().getSupportFragmentManager(), null);
                    break;
                case 203:// 查看运单详情
                    // Sends the same order_type extra, "2", that the row's detail button sends.
                    Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                    intent.putExtra("order_sn", selectedOrder.order_sn);
                    intent.putExtra("order_type", "2");
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order, container, false);

        // init views
        progressContainer = view.findViewById(R.id.progress_container);
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        errorImage = (ImageView) view.findViewById(R.id.error_image);
        errorText = (TextView) view.findViewById(R.id.error_text);

        refreshButton = (Button) view.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Resets paging first, so the retry requests page 1.
                resetPaging();
                loadingLayout.showLoading();
                loadFirstPage();
            }
        });

        // Tapping the loading layout retries. Error and offline paths make it clickable, and a
        // handled full-page or server-error response makes it unclickable again.
        loadingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                resetPaging();
                loadingLayout.showLoading();
                loadFirstPage();
            }
        });

        // Pull-down refresh hides the progress banner and restarts from page 1. The response of
        // loadFirstPage replaces the adapter contents.
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                setProgressVisible(false);
                resetPaging();
                loadFirstPage();// 清空数据，刷新列表
            }

        });

        // 滚动到底自动加载
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // loadNextPage returns without sending a request once noMoreData is set.
                loadNextPage();
            }
        });

        // The adapter must exist before loadFirstPage, because its response handler calls
        // adapter.getCount, clear and addAll.
        setupList();

        // createView shows the loading state right after setupList switched to content, so content
        // appears only once the first reply is handled.
        loadingLayout.showLoading();
        setProgressVisible(false);
        loadFirstPage();

        // The empty view is built here and registered with setEmptyView. The handler and the
        // response code toggle its image, text and button through setStatusViewsVisible.
        emptyView = View.inflate(context, R.layout.empty, null);
        final Button retryButton = (Button) emptyView.findViewById(R.id.empty_button);
        retryButton.setText("点击刷新");
        // Both the empty view and its button run the same reload as the refresh button, also
        // hiding the progress banner first.
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setProgressVisible(false);
                resetPaging();
                loadingLayout.showLoading();
                loadFirstPage();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setProgressVisible(false);
                resetPaging();
                loadingLayout.showLoading();
                loadFirstPage();
            }
        });
        TextView emptyText = (TextView) emptyView.findViewById(R.id.text);
        emptyText.setText("暂无合适您的运单！");
        listView.setEmptyView(emptyView);

        return view;
    }

    /**
     * 重置分页：恢复分页初始状态，打开自动加载更多功能
     */
    final void resetPaging() {
        // Does not touch the adapter or orders. Callers follow it with loadFirstPage, whose
        // response replaces the list.
        noMoreData = false;
        pageNumber = 1;
    }

    // 加载首页数据
    final void loadFirstPage() {
        // Both page requests send the same fields. The page_size of 20 here must match the size
        // checks in both response handlers.
        listView.showRefreshing();
        Map<String, String> params = new HashMap<>();
        params.put("status", "1");
        params.put("page", pageNumber + "");// 页码
        params.put("page_size", "20");// 每页记录条数
        // form_token and time both come from the current millisecond clock. sign and token come
        // from preferences and are empty strings when absent.
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.getOrderMessageUrl, params, new ResultCallback() {

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                // On failure the list footer shows a load error, and the loading layout shows its
                // error state and becomes tappable for a retry.
                listView.onRefreshComplete();
                listView.showLoadFailed();
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            public void handleResponse(String response) {
                loadingLayout.showContent();
                listView.onRefreshComplete();
                // On a non-OK status, the server's message code is mapped to a readable toast and
                // the list is left as it was.
                if (JsonUtils.isStatusOk(response)) {// 请求数据成功返回
                    Gson gson = new Gson();
                    try {
                        OrderPush orderPush = gson.fromJson(response, OrderPush.class);
                        // The parsed list replaces the orders field, so a later loadNextPage
                        // appends to this response's list.
                        orders = (ArrayList<OrderPush.Data1.Data2>) orderPush.data.data;
                        if (pageNumber == 1 && adapter.getCount() == 0) {
                            adapter.clear();
                        }

                        // Example: 0 orders on page 1 show the empty state. 12 orders fill the
                        // list, mark it fully loaded and set noMoreData. Exactly 20 fall through
                        // to the last branch, which fills the list and moves pageNumber to 2.
                        if (pageNumber == 1 && orders.isEmpty()) {// 运单为空
                            adapter.clear();
                            listView.showEmptyState();
                            listView.onRefreshComplete();
                            setStatusViewsVisible(emptyView, true);
                            return;
                        } else if (pageNumber == 1 && orders.size() < 20) {// 首页不足一页，显示无更多数据
                            listView.setAllLoaded();
                            noMoreData = true;
                            adapter.clear();
                            adapter.addAll(orders);
                            loadingLayout.showContent();
                            return;
                        } else if (pageNumber > 1 && (orders.isEmpty() || orders.size() < 20)) {// 无更多数据
                            listView.setNoMoreData();
                            noMoreData = true;
                            loadingLayout.showContent();
                            return;
                        } else {
                            adapter.clear();
                            adapter.addAll(orders);
                            pageNumber++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {// 请求数据失败返回
                    String errorCode = JsonUtils.getMessage(response);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(errorCode));
                }

                // Reached after a full page, a parse failure or a server error. The short-page and
                // empty branches return before it and leave the clickable state as it was.
                loadingLayout.setClickable(false);
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                // Checks connectivity before the request. When offline, it puts the loading layout
                // into its error state with a network message and makes it tappable for a retry.
                // The flag is returned to HttpClient's pre-request hook.
                boolean isConnected = NetworkUtils.isNetworkAvailable(OrdersSquareFragment.this.context);
                if (isConnected == false) {
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    ToastUtil.showToast(OrdersSquareFragment.this.context, "网络连接失败，请检查一下网络设置");
                    errorImage.setImageResource(R.drawable.ic_failure);
                    errorText.setText("网络连接失败，请检查一下网络设置");
                }

                return isConnected;
            }

        }, "orders_square_request", context);// tag:标记同样的请求
    }

    // 加载下一页数据
    final void loadNextPage() {
        // Guarded by noMoreData, so scrolling to the bottom after the last page sends nothing.
        // Apart from the response handler, the request matches the one in loadFirstPage.
        if (noMoreData != true) {
            listView.showRefreshing();
            Map<String, String> params = new HashMap<String, String>();
            params.put("status", "1");
            params.put("page", pageNumber + "");// 页码
            params.put("page_size", "20");// 每页记录条数
            params.put("form_token", System.currentTimeMillis() + "");
            params.put("time", System.currentTimeMillis() + "");
            params.put("sign", AppPreferences.getInstance().getString("sign", ""));
            params.put("token", AppPreferences.getInstance().getString("token", ""));
            HttpClient.post(ApiUrls.getOrderMessageUrl, params, new ResultCallback() {

                @Override
                public void onResponse(Object response) {
                    handleLoadMore((String) response);
                }

                @Override
                public void onError(Request request, Exception e) {
                    // A failed next-page request puts the whole loading layout into its error
                    // state, not only the footer.
                    ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                    listView.onRefreshComplete();
                    listView.showLoadFailed();
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                }

                @SuppressWarnings("unchecked")
                public void handleLoadMore(String response) {
                    // Example: with pageNumber 2, a reply of 20 orders is appended, the adapter is
                    // refilled and pageNumber becomes 3. A reply of 7 is appended and paging stops
                    // with noMoreData set.
                    listView.onRefreshComplete();

                    if (JsonUtils.isStatusOk(response)) {
                        Gson gson = new Gson();
                        try {
                            OrderPush orderPush = gson.fromJson(response, OrderPush.class);

                            ArrayList<OrderPush.Data1.Data2> tempOrders = (ArrayList<OrderPush.Data1.Data2>) orderPush.data.data;
                            // Once a full first page has moved pageNumber to 2 or more, this check
                            // reduces to the size test.
                            if (pageNumber > 1 && (tempOrders.isEmpty() || tempOrders.size() < 20)) {// 无更多数据
                                listView.setNoMoreData();
                                noMoreData = true;
                                // The short last page is still appended before paging stops, so
                                // its rows are not lost.
                                orders.addAll(tempOrders);
                                adapter.replaceAll(orders);
                                return;
                            } else {
                                orders.addAll(tempOrders);
                                adapter.replaceAll(orders);
                                pageNumber++;
                                ToastUtil.showToast(context, "加载完毕！");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Reached only after a full page or a parse failure, because the
                        // short-page branch returns before it.
                        loadingLayout.setClickable(false);
                        loadingLayout.showContent();
                    } else {
                        String errorCode = JsonUtils.getMessage(response);
                        ToastUtil.showToast(context, ErrorMessages.getErrorMessage(errorCode));
                    }
                }

                @Override
                public boolean onBefore(Request request, Context context) {
                    boolean isConnected = NetworkUtils.isNetworkAvailable(OrdersSquareFragment.this.context);
                    if (isConnected == false) {
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                        ToastUtil.showToast(OrdersSquareFragment.this.context, "网络连接失败，请检查一下网络设置");
                        errorImage.setImageResource(R.drawable.ic_failure);
                        errorText.setText("网络连接失败，请检查一下网络设置");
                    }

                    return isConnected;
                }
            }, "orders_square_request", context);
        }
    }

    // 忽略运单
    private void ignoreOrder(String orderSn) {
        // Sent without a tag. On success paging is reset and the list reloads from page 1.
        Map<String, String> params = new HashMap<>();
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("order_sn", orderSn);
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        // Feedback is given by toasts only. On failure the list is not touched.
        HttpClient.post(ApiUrls.ignoreOrderUrl, params, new ResultCallback() {

            @Override
            public void onResponse(Object response) {
                handleIgnoreResult((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            public void handleIgnoreResult(String response) {
                // 忽略成功后刷新列表
                if (JsonUtils.isStatusOk(response)) {// 忽略订单成功
                    ToastUtil.showToast(context, "忽略此单成功！");
                    // A successful ignore resets paging and reloads from page 1, so the ignored
                    // order drops out of the list.
                    resetPaging();
                    loadingLayout.showLoading();
                    loadFirstPage();
                    setStatusViewsVisible(emptyView, true);
                } else {
                    String errorCode = JsonUtils.getMessage(response);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(errorCode));
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                // The offline check only shows a toast. It does not change the loading layout,
                // because this request does not drive the list.
                boolean isConnected = NetworkUtils.isNetworkAvailable(OrdersSquareFragment.this.context);
                if (isConnected == false) {
                    ToastUtil.showToast(OrdersSquareFragment.this.context, "网络连接失败，请检查一下网络设置");
                }

                return isConnected;
            }
        }, context);
    }

    // setup listview
    private void setupList() {
        // Paging is reset and the footer cleared before the adapter is built, so the first load
        // starts at page 1.
        resetPaging();
        listView.resetFooter();
        // Rows are inflated from order_list_item and bound by bindItem, which fills the text and
        // attaches four button listeners per row.
        adapter = new QuickAdapter<OrderPush.Data1.Data2>(context, R.layout.order_list_item, orders) {

            @Override
            protected void convert(BaseAdapterHelper helper, OrderPush.Data1.Data2 item) {
                bindItem(helper, item);
            }

            protected void bindItem(BaseAdapterHelper helper, final OrderPush.Data1.Data2 data) {
                // 出发城市 x 到 目的城市
                try {
                    // A ParseException from binding is printed. The row keeps whatever was set
                    // before the failure, and the click listeners below are still attached.
                    bindOrderItem(helper, data);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // 点击忽略此单
                helper.setOnClickListener(R.id.ignore_this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each row button applies the same two checks. First the profile-completed
                        // flag, which otherwise prompts the driver to complete the profile. Then
                        // the certificate flag stored under is_certificate_image_checked plus the
                        // phone number, which otherwise saves the order and calls checkAuditStatus
                        // with the button's handler code.
                        if (AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false)) {// 是否完成信息填写
                            String userName = AppPreferences.getInstance().getString("phone_number", "");
                            certificateChecked = AppPreferences.getInstance().getBoolean("is_certificate_image_checked" + userName, false);
                            if (certificateChecked) {
                                IgnoreOrderFragment ignoreOrderFragment = new IgnoreOrderFragment("您确定要忽略此单吗？");
                                Bundle ignoreBundle = new Bundle();
                                ignoreBundle.putString("order_sn", data.order_sn);
                                ignoreOrderFragment.setArguments(ignoreBundle);
                                ignoreOrderFragment.setCancelable(true);
                                ignoreOrderFragment.show(getActivity().getSupportFragmentManager(), null);
                            } else {// 获取审核状态
                                selectedOrder = data;// 保存当前状态下的订单
                                // 获取当前审核状态及具体信息
                                checkAuditStatus(200);
                            }
                        } else {
                            HintCompleteInfoFragment hintCompleteInfoFragment = new HintCompleteInfoFragment();
                            hintCompleteInfoFragment.setCancelable(true);
                            hintCompleteInfoFragment.show(getActivity().getSupportFragmentManager(), null);
                        }
                    }
                });

                // 联系ブローカー
                helper.setOnClickListener(R.id.contact_broker, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false)) {// 检查是否完成信息填写
                            String userName = AppPreferences.getInstance().getString("phone_number", "");
                            certificateChecked = AppPreferences.getInstance().getBoolean("is_certificate_image_checked" + userName, false);
                            if (certificateChecked) {// 检查证件是否审核成功
                                PhoneDialer.call(context, data.broker_tel);
                            } else {// 获取审核状态
                                selectedOrder = data;// 保存当前状态下的订单
                                // 获取当前审核状态及具体信息
                                checkAuditStatus(201);
                            }
                        } else {
                            HintCompleteInfoFragment hintCompleteInfoFragment = new HintCompleteInfoFragment();
                            hintCompleteInfoFragment.setCancelable(true);
                            hintCompleteInfoFragment.show(getActivity().getSupportFragmentManager(), null);
                        }
                    }
                });

                // 确认接单
                helper.setOnClickListener(R.id.confirm_accept_order, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false)) {// 检查是否完成信息填写
                            String userName = AppPreferences.getInstance().getString("phone_number", "");
                            certificateChecked = AppPreferences.getInstance().getBoolean("is_certificate_image_checked" + userName, false);
                            // With the certificate passed, accepting first asks the server whether
                            // the order is still open before the confirm dialog is shown.
                            if (certificateChecked) {// 检查证件是否审核成功
                                // 查询运单状态
                                queryOrderStatus(data.order_sn, data);
                            } else {// 获取审核状态
                                selectedOrder = data;// 保存当前状态下的订单
                                // 获取当前审核状态及具体信息
                                checkAuditStatus(202);
                            }
                        } else {
                            HintCompleteInfoFragment hintCompleteInfoFragment = new HintCompleteInfoFragment();
                            hintCompleteInfoFragment.setCancelable(true);
                            hintCompleteInfoFragment.show(getActivity().getSupportFragmentManager(), null);
                        }
                    }
                });

                // 查看运单详情
                helper.setOnClickListener(R.id.view_order_detail, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An empty order number stops the detail view before either check is made.
                        if (TextUtils.isEmpty(data.order_sn)) {
                            ToastUtil.showToast(context, "运单号为空！");
                        } else {
                            if (AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false)) {// 检查是否完成信息填写
                                String userName = AppPreferences.getInstance().getString("phone_number", "");
                                certificateChecked = AppPreferences.getInstance().getBoolean("is_certificate_image_checked" + userName, false);
                                if (certificateChecked) {// 检查证件是否审核成功
                                    Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                                    intent.putExtra("order_sn", data.order_sn);
                                    intent.putExtra("order_type", "2");
                                    startActivity(intent);
                                } else {// 获取审核状态
                                    selectedOrder = data;// 保存当前状态下的订单
                                    // 获取当前审核状态及具体信息
                                    checkAuditStatus(203);
                                }
                            } else {
                                HintCompleteInfoFragment hintCompleteInfoFragment = new HintCompleteInfoFragment();
                                hintCompleteInfoFragment.setCancelable(true);
                                hintCompleteInfoFragment.show(getActivity().getSupportFragmentManager(), null);
                            }
                        }
                    }
                });
            }

        };

        listView.setAdapter(adapter);
        loadingLayout.showContent();
    }

    /**
     * 绑定单个运单
     */
    private void bindOrderItem(BaseAdapterHelper helper, OrderPush.Data1.Data2 data) throws ParseException {
        // 出发城市 x 到 目的城市
        String[] consignorAddress = data.consignor_address_short.split(",");
        // Each short address is split on commas, and its first two parts fill the district and
        // city views. Each address must therefore contain at least one comma, or reading index 1
        // throws.
        String[] consigneeAddress = data.consignee_address_short.split(",");

        // 出发地
        helper.setText(R.id.consignor_district, consignorAddress[0]);
        helper.setText(R.id.consignor_city, consignorAddress[1]);

        // 接单或报价时间
        helper.setText(R.id.order_time, DateUtils.formatRelative(data.create_time));

        // 接单数、报价数
        helper.setVisible(R.id.see_order_number, false);

        // 竞争订单
        helper.setVisible(R.id.compete_number, false);// 默认隐藏
        // The order-count and competing-order views are hidden for every row in this list.
        helper.setVisible(R.id.compete_order_text, false);

        // 報酬
        helper.setText(R.id.order_quote, data.order_quote);

        // 目的地
        helper.setText(R.id.consignee_district, consigneeAddress[0]);
        helper.setText(R.id.consignee_city, consigneeAddress[1]);

        // 重量,体积
        helper.setText(R.id.weight_volume,
                data.goods_attr_desc + "    " + NumberFormatUtils.formatDecimal(data.weight, 4) + "吨"
                        + "    " + NumberFormatUtils.formatDecimal(data.volume, 4) + "方"
        );

        // 出发时间、到达时间
        helper.setText(R.id.consignor_deadline_time, DateUtils.formatDateTime(data.goods_delivery_date));
        helper.setText(R.id.consignee_deadline_time, DateUtils.formatDateTime(data.goods_arrival_date));

        // 车型、车长
        helper.setText(R.id.cart_length, data.cart);

        // 备注信息
        boolean includeTax = Integer.parseInt(data.include_tax) == 1;// 是否含税
        // Each of the three flags counts as true only when its field parses to 1. A non-numeric
        // value throws NumberFormatException, which the ParseException catch in bindItem does not
        // handle.
        boolean needCarry = Integer.parseInt(data.need_carry) == 1;// 是否需要搬送
        boolean needInsurance = Integer.parseInt(data.need_insurance) == 1;// 是否需要保险
        String remarkMessage = data.remark;
        // HtmlUtils combines the remark with the three flags into HTML. It is then parsed with an
        // image getter so that any image tags in it render.
        String remarkFinalMessage = HtmlUtils.appendIcons(remarkMessage, includeTax, needCarry, needInsurance);
        remarkText = Html.fromHtml(remarkFinalMessage, HtmlUtils.createImageGetter(context), null);
        helper.setText(R.id.remark, remarkText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the list, audit and order-status requests by tag. The ignore request is not
        // cancelled here.
        HttpClient.cancel("orders_square_request");
        HttpClient.cancel("orders_square_audit");
        HttpClient.cancel("get_order_status_by_sn");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 不可见时取消请求
        if (!isVisibleToUser) {
            // Only the two list requests share this tag, so a hidden page stops paging traffic
            // while audit and status requests continue.
            HttpClient.cancel("orders_square_request");
        }
    }

    /**
     * 显示或隐藏提示视图
     */
    private void setProgressVisible(boolean flag) {
        // GONE takes the banner out of the layout. The status views below use INVISIBLE instead
        // and keep their space.
        if (flag) {
            progressContainer.setVisibility(View.VISIBLE);
        } else {
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the image, text and button inside the given view, which must contain all three ids.
     * Callers pass emptyView.
     */
    private void setStatusViewsVisible(View view, boolean visible) {
        if (visible) {
            view.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
            view.findViewById(R.id.text).setVisibility(View.VISIBLE);
            view.findViewById(R.id.empty_button).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.empty_image).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.text).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.empty_button).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shared by checkAuditStatus and queryOrderStatus. Each onBefore replaces it with a new
     * dialog, and each response or error dismisses the current one.
     */
    AlertDialog loadingDialog;// 请求数据时提示框

    /**
     * 获取当前审核状态及具体信息
     */
    private void checkAuditStatus(final int what) {
        // The what argument is the handler code (200 to 203) of the row action that triggered the
        // check. It is replayed only if the audit has passed.
        Map<String, String> params = new HashMap<>();
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.getDriverAuditUrl, params, new ResultCallback() {

            @Override
            public void onResponse(Object response) {
                handleCheckInfo((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // Dismissed on error as well, so a failed request does not leave the dialog
                // showing.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            public void handleCheckInfo(String response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (JsonUtils.isStatusOk(response)) {// 请求数据成功返回
                    Gson gson = new Gson();
                    CheckInfo checkInfo = gson.fromJson(response, CheckInfo.class);

                    CheckInfoVO data = new CheckInfoVO();
                    data.is_audit = checkInfo.data.is_audit;
                    data.message = checkInfo.data.message;
                    data.reason_item = checkInfo.data.reason_item;

                    // Example: is_audit 1 shows the waiting dialog, and 2 shows the failure dialog
                    // with the reason data. Both also clear the per-phone certificate and alert
                    // flags. Any other value replays the action.
                    if (1 == data.is_audit) {// 待审核
                        DialogWaitingCheckFragment dialogWaitingCheckFragment = new DialogWaitingCheckFragment();
                        Bundle checkWatingArguments = new Bundle();
                        dialogWaitingCheckFragment.setArguments(checkWatingArguments);
                        dialogWaitingCheckFragment.setCancelable(true);
                        dialogWaitingCheckFragment.show(getActivity().getSupportFragmentManager(), null);

                        // 当前手机号
                        String userName = AppPreferences.getInstance().getString("phone_number", "");
                        // 重置CERTIFICATE_IMAGE为未审核通过状态(登录的用户名 + 状态)
                        AppPreferences.getInstance().putBoolean("is_certificate_image_checked" + userName, false);
                        AppPreferences.getInstance().putBoolean("is_already_alert" + userName, false);
                    } else if (2 == data.is_audit) {// 审核失败
                        DialogCheckFailedFragment checkFailedFragment = new DialogCheckFailedFragment();
                        Bundle checkFailedArguments = new Bundle();
                        checkFailedArguments.putSerializable("data", data);
                        checkFailedFragment.setArguments(checkFailedArguments);
                        checkFailedFragment.setCancelable(true);
                        checkFailedFragment.show(getActivity().getSupportFragmentManager(), null);

                        // 当前手机号
                        String userName = AppPreferences.getInstance().getString("phone_number", "");
                        // 重置CERTIFICATE_IMAGE为未审核通过状态(登录的用户名 + 状态)
                        AppPreferences.getInstance().putBoolean("is_certificate_image_checked" + userName, false);
                        AppPreferences.getInstance().putBoolean("is_already_alert" + userName, false);
                    } else {// 审核成功
                        // The action runs later through the handler rather than inline, and it
                        // reads selectedOrder, which the row button set before calling here.
                        Message msg = new Message();
                        msg.what = what;
                        handler.sendMessage(msg);

                        // 当前手机号
                        String userName = AppPreferences.getInstance().getString("phone_number", "");
                        // 标记CERTIFICATE_IMAGE为审核通过状态(登录的用户名 + 状态)
                        AppPreferences.getInstance().putBoolean("is_certificate_image_checked" + userName, true);
                    }
                } else {// 请求数据失败返回
                    String errorCode = JsonUtils.getMessage(response);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(errorCode));
                }

            }

            @Override
            public boolean onBefore(Request request, Context context) {
                boolean isConnected = NetworkUtils.isNetworkAvailable(OrdersSquareFragment.this.context);
                if (isConnected) {
                    // A new dialog is shown only when the request goes out. When offline, the
                    // method just shows a toast and returns false.
                    loadingDialog = new MessageDialog(OrdersSquareFragment.this.context, "数据请求中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtil.showToast(OrdersSquareFragment.this.context, "网络连接失败，请检查一下网络设置");
                }

                return isConnected;
            }
        }, "orders_square_audit", context);

    }

    /**
     * 查询运单状态
     */
    private void queryOrderStatus(final String orderSn, final OrderPush.Data1.Data2 orderData) {
        // Confirms the order is still open before accepting it. The response decides between the
        // confirm dialog and a taken-order toast.
        Map<String, String> params = new HashMap<>();
        params.put("order_sn", orderSn);
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.getOrderStatusBySnUrl, params, new ResultCallback() {

            @Override
            public void onResponse(Object response) {
                handleOrderStatus((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            public void handleOrderStatus(String response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (JsonUtils.isStatusOk(response)) {// 请求数据成功返回
                    Gson gson = new Gson();
                    OrderStatusVO orderStatusBean = gson.fromJson(response, OrderStatusVO.class);

                    // A null parse result and an empty order_status both give the same data-error
                    // toast.
                    if (orderStatusBean == null) {
                        ToastUtil.showToast(context, "运单数据异常，请稍后再试");
                    } else {
                        if (TextUtils.isEmpty(orderStatusBean.data.order_status)) {// 订单状态为空
                            ToastUtil.showToast(context, "运单数据异常，请稍后再试");
                        } else {
                            // The status is compared as a float, so "2" and "2.0" both parse to
                            // 2.0 and count as awaiting confirmation. Any other number means the
                            // order was taken, and a non-numeric string throws
                            // NumberFormatException.
                            float fltOrderStatus = Float.parseFloat(orderStatusBean.data.order_status);
                            if (2.0 == fltOrderStatus) {// 待确认状态
                                // 确认接单
                                OrderVO orderVo = new OrderVO();
                                orderVo.consignor_address_short = orderData.consignor_address_short;// 出发城市
                                orderVo.consignee_address_short = orderData.consignee_address_short;// 目的城市
                                orderVo.order_quote = orderData.order_quote;// 运输報酬
                                orderVo.goods_attr_desc = orderData.goods_attr_desc;// 货物描述
                                orderVo.weight = orderData.weight;// 重量
                                orderVo.volume = orderData.volume;// 体积
                                ConfirmAcceptOrderFragment confirmAcceptOrderfragment = new ConfirmAcceptOrderFragment();
                                Bundle confirmAcceptBundle = new Bundle();
                                // Builds the same dialog arguments as handler case 202, but takes
                                // them from the row's data instead of selectedOrder.
                                confirmAcceptBundle.putInt("from_where", 5004);
                                confirmAcceptBundle.putString("order_sn", orderData.order_sn);
                                confirmAcceptBundle.putSerializable("order", orderVo);
                                confirmAcceptOrderfragment.setArguments(confirmAcceptBundle);
                                confirmAcceptOrderfragment.setCancelable(true);
                                confirmAcceptOrderfragment.show(getActivity().getSupportFragmentManager(), null);
                            } else {
                                ToastUtil.showToast(context, "运单被抢走了~下次要快哦！");
                            }
                        }
                    }
                } else {// 请求数据失败返回
                    String errorCode = JsonUtils.getMessage(response);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(errorCode));
                }

            }

            @Override
            public boolean onBefore(Request request, Context context) {
                boolean isConnected = NetworkUtils.isNetworkAvailable(OrdersSquareFragment.this.context);
                if (isConnected) {
                    loadingDialog = new MessageDialog(OrdersSquareFragment.this.context, "请求数据中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtil.showToast(OrdersSquareFragment.this.context, "网络连接失败，请检查一下网络设置");
                }

                return isConnected;
            }
        }, "get_order_status_by_sn", context);

    }

}
