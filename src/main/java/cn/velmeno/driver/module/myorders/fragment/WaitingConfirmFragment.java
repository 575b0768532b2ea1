package cn.velmeno.driver.module.myorders.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.MultiItemTypeSupport;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseFragment;
import cn.velmeno.driver.model.CheckInfo;
import cn.velmeno.driver.model.CheckInfoVO;
import cn.velmeno.driver.model.OrdersTransportation;
import cn.velmeno.driver.model.RefuseReason;
import cn.velmeno.driver.model.event.EventHideRedDot;
import cn.velmeno.driver.model.event.EventRefresh;
import cn.velmeno.driver.model.event.EventRefuseAssign;
import cn.velmeno.driver.model.event.EventSwitch;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.orderssquare.activity.OrderDetailsActivity;
import cn.velmeno.driver.module.orderssquare.fragment.DialogCheckFailedFragment;
import cn.velmeno.driver.module.orderssquare.fragment.DialogWaitingCheckFragment;
import cn.velmeno.driver.module.orderssquare.fragment.HintCompleteInfoFragment;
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
import cn.velmeno.driver.util.ScreenUtils;
import cn.velmeno.driver.voice.TtsPlayer;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WaitingConfirmFragment extends BaseFragment {

    View emptyView;

    /** 容错机制显示布局 */
    LoadingLayout loadingLayout;

    /** 下拉刷新控件 */
    PullToRefreshListView pullRefreshListView;

    /** 网络连接错误,异常提示 */
    ImageView errorImage;

    /** 网络连接错误,异常提示 */
    TextView errorText;

    /** 新的指派运单提示信息 */
    private TextView tipText;

    /** 新指派运单布局 */
    private View tipLayout;

    /** 重新加载按钮 */
    private Button reloadButton;

    /** 页面容器对象 */
    private MainActivity mainActivity;

    /** 主页消息接受Handler */
    public Handler handler;

    /** 当前操作的运单 */
    OrdersTransportation.DataA.DataB selectedOrder;

    /** 运单集合类 */
    ArrayList<OrdersTransportation.DataA.DataB> orders;

    /** 订单列表的适配器 */
    QuickAdapter<OrdersTransportation.DataA.DataB> orderAdapter;

    /** 当前载入的页数 */
    int page = 1;

    /** 是否没有更多数据 */
    boolean noMoreData;

    /** 语音播报对象 */
    TtsPlayer voicePlayer;

    private NotificationManager notificationManager = null;

    /** 是否开具发票 */
    boolean includeTax;

    /** 是否需要搬运装卸 */
    boolean needCarry;

    /** 是否需要货物运输保险 */
    boolean needInsurance;

    /** 加载提示框 */
    AlertDialog loadingDialog;

    /** 收货地址内的省份，城市地区的数组 */
    String[] consigneeAddressParts;

    /** 发货地址内的省份，城市地区的数组 */
    String[] consignorAddressParts;

    /** 是否已经完善个人资料 */
    boolean profileCompleted = false;

    /** 证件图片是否审核通过 */
    boolean certificateChecked;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
        mainActivity.setMultiMessageHandler(handler);
        mainActivity.setMyOrdersHandler(handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpClient.cancel("waiting_confirm_orders_request");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders_single_list, container, false);
        tipLayout = view.findViewById(R.id.ptr_lv_mcode_margin_layout);
        loadingLayout  = (LoadingLayout) view.findViewById(R.id.loading_layout);
        pullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_all_orders);

        errorImage = (ImageView) view.findViewById(R.id.empty_img);
        errorText = (TextView) view.findViewById(R.id.error_txt);
        reloadButton = (Button) view.findViewById(R.id.btn_reload);

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingLayout.showLoading();
                resetPaging();
                loadOrders();
            }
        });

        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingLayout.showLoading();
                resetPaging();
                loadOrders();
            }
        });

        // 初始化Adapter
        initAdapter();
        // 显示加载进度框
        loadingLayout.showLoading();

        pullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                showNewAssignTip(false);
                EventBus.getDefault().post(new EventHideRedDot(false));
                // 重置分页
                resetPaging();
                // 请求数据
                loadOrders();
            }
        });

        pullRefreshListView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        loadOrders();
        showNewAssignTip(false);

        emptyView = View.inflate(context, R.layout.orders_empty_layout, null);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventRefresh(0, true));
                EventBus.getDefault().post(new EventSwitch(5012));
            }
        });
        emptyView.findViewById(R.id.empty_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventRefresh(0, true));
                EventBus.getDefault().post(new EventSwitch(5012));
            }
        });

        TextView emptyText;

        emptyText = (TextView) emptyView.findViewById(R.id.empty_txt);

        emptyText.setText("您还没有待确认的运单，别再犹豫啦！");
        pullRefreshListView.setEmptyView(emptyView);
        return view;
    }

    final void setTipViewVisible(View tipView, boolean visible) {
        if (visible) {
            tipView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
            tipView.findViewById(R.id.empty_txt).setVisibility(View.VISIBLE);
            tipView.findViewById(R.id.empty_button).setVisibility(View.VISIBLE);
        } else {
            tipView.findViewById(R.id.empty_image).setVisibility(View.INVISIBLE);
            tipView.findViewById(R.id.empty_txt).setVisibility(View.INVISIBLE);
            tipView.findViewById(R.id.empty_button).setVisibility(View.INVISIBLE);
        }
    }

    final void resetPaging() {
        noMoreData = false;
        page = 1;
    }

    final void loadOrders() {
        pullRefreshListView.showRefreshing();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("status", "1");
        paramsMap.put("page", page + "");
        paramsMap.put("page_size", "20");
        paramsMap.put("form_token", System.currentTimeMillis() + "");
        paramsMap.put("time", System.currentTimeMillis() + "");
        paramsMap.put("sign", AppPreferences.getInstance().getString("sign", ""));
        paramsMap.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.checkOrderUrl, paramsMap, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // 请求数据出现网络异常
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                pullRefreshListView.onRefreshComplete();
                pullRefreshListView.showLoadFailed();
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            // 处理返回结果
            public void handleResponse(String responseStr) {
                loadingLayout.showContent();
                pullRefreshListView.onRefreshComplete();
                if (JsonUtils.isStatusOk(responseStr)) {
                    Gson gson = new Gson();
                    try {
                        OrdersTransportation transportation = gson.fromJson(responseStr, OrdersTransportation.class);
                        orders = (ArrayList<OrdersTransportation.DataA.DataB>) transportation.data.data;
                        if (page == 1 && orderAdapter.getCount() == 0) {
                            orderAdapter.clear();
                        }

                        if (page == 1 && orders.isEmpty()) {

                            orderAdapter.clear();
                            pullRefreshListView.showEmptyState();
                            pullRefreshListView.onRefreshComplete();
                            setTipViewVisible(emptyView, true);
                            return;
                        } else if (page == 1 && orders.size() < 20) {
                            pullRefreshListView.setAllLoaded();
                            noMoreData = true;
                            orderAdapter.clear();
                            orderAdapter.addAll(orders);
                            loadingLayout.showContent();
                            return;

                        } else if (page > 1 && (orders.isEmpty() || orders.size() < 20)) {

                            pullRefreshListView.setNoMoreData();
                            noMoreData = true;
                            loadingLayout.showContent();
                            return;
                        } else {
                            orderAdapter.clear();
                            orderAdapter.addAll(orders);
                            page++;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    String errorCode = JsonUtils.getMessage(responseStr);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(errorCode));
                }
                loadingLayout.setClickable(false);
            }

            @Override
            public boolean onBefore(Request request, Context mContext) {
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
                if (!networkAvailable) {
                    loadingLayout.showError();
                    ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
                    errorImage.setImageResource(R.drawable.img_network_error);
                    errorText.setText("网络连接失败，请检查一下网络设置");
                }
                return networkAvailable;
            }
        }, "waiting_confirm_orders_request", context);
    }

    final void loadNextPage() {
        if (!noMoreData) {

            pullRefreshListView.showRefreshing();

            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("status", "1");
            paramsMap.put("page", page + "");
            paramsMap.put("page_size", "20");
            paramsMap.put("form_token", System.currentTimeMillis() + "");
            paramsMap.put("time", System.currentTimeMillis() + "");
            paramsMap.put("sign", AppPreferences.getInstance().getString("sign", ""));
            paramsMap.put("token", AppPreferences.getInstance().getString("token", ""));
            HttpClient.post(ApiUrls.checkOrderUrl, paramsMap, new ResultCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }

                @Override
                public void onError(Request request, Exception e) {
                    // 请求数据出现网络异常
                    ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                    pullRefreshListView.onRefreshComplete();
                    pullRefreshListView.showLoadFailed();
                    if (orderAdapter.getCount() == 0) {
                        loadingLayout.showError();
                        loadingLayout.setClickable(true);
                    }
                }

                // 处理返回结果
                public void handleResponse(String responseStr) {
                    loadingLayout.showContent();
                    pullRefreshListView.onRefreshComplete();
                    if (JsonUtils.isStatusOk(responseStr)) {
                        Gson gson = new Gson();
                        try {
                            ArrayList<OrdersTransportation.DataA.DataB> newOrders = (ArrayList<OrdersTransportation.DataA.DataB>) gson.fromJson(responseStr, OrdersTransportation.class).data.data;

                            if (page > 1 && (newOrders.isEmpty() || newOrders.size() < 20)) {

                                pullRefreshListView.setNoMoreData();
                                noMoreData = true;
                                orders.addAll(newOrders);
                                orderAdapter.replaceAll(orders);
                                return;
                            } else {
                                orders.addAll(newOrders);
                                orderAdapter.replaceAll(orders);
                                page++;
                                ToastUtil.showToast(context, "加载完毕！");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                            pullRefreshListView.showLoadFailed();
                            if (orderAdapter.getCount() == 0) {
                                loadingLayout.showError();
                                loadingLayout.setClickable(true);
                            }
                            return;
                        }
                        loadingLayout.setClickable(false);
                    } else {
                        String errorCode = JsonUtils.getMessage(responseStr);
                        ToastUtil.showToast(context, ErrorMessages.getErrorMessage(errorCode));
                    }
                }

                @Override
                public boolean onBefore(Request request, Context mContext) {
                    boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
                    if (!networkAvailable) {
                        loadingLayout.showError();
                        ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
                        errorImage.setImageResource(R.drawable.img_network_error);
                        errorText.setText("网络连接失败，请检查一下网络设置");
                    }
                    return networkAvailable;
                }
            }, "waiting_confirm_orders_request", context);
        }
    }

    /**
     * 拒绝指派运单
     */
    private void submitRefuseAssign(EventRefuseAssign event) {
        if (event != null) {
            Iterable<RefuseReason> refuseReasons = event.getSelected();
            Iterator<RefuseReason> iterator = refuseReasons.iterator();
            String refuseContent = "";
            while (iterator.hasNext())  {
                RefuseReason reason = iterator.next();
                refuseContent += reason.content;
                if (iterator.hasNext()) {
                    refuseContent += "，";
                }
            }
            if (event.isContainOther()) {
                refuseContent += (refuseContent.isEmpty() ? "" : "，") + event.getOtherReason();
            }
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("order_sn", event.getOrderSn());
            paramsMap.put("reason", refuseContent);
            paramsMap.put("form_token", System.currentTimeMillis() + "");
            paramsMap.put("time", System.currentTimeMillis() + "");
            paramsMap.put("sign", AppPreferences.getInstance().getString("sign", ""));
            paramsMap.put("token", AppPreferences.getInstance().getString("token", ""));
            HttpClient.post(ApiUrls.assignmentRefuseUrl, paramsMap, new ResultCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }

                @Override
                public void onError(Request request, Exception e) {
                    // 请求数据出现网络异常
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                }

                // 处理返回结果
                public void handleResponse(String responseStr) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (JsonUtils.isStatusOk(responseStr)) {
                        ToastUtil.showToast(context, "拒绝指派运单成功！");

                        loadingLayout.showLoading();
                        loadOrders();
                        setTipViewVisible(emptyView, true);
                    } else {
                        String errorCode = JsonUtils.getMessage(responseStr);
                        ToastUtil.showToast(context, ErrorMessages.getErrorMessage(errorCode));
                    }
                }

                @Override
                public boolean onBefore(Request request, Context mContext) {
                    boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
                    if (networkAvailable) {
                        loadingDialog = new MessageDialog(context, "拒绝指派运单中");
                        loadingDialog.setCancelable(true);
                        loadingDialog.setCanceledOnTouchOutside(true);
                        loadingDialog.show();
                    } else {
                        ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
                    }
                    return networkAvailable;
                }
            }, context);
        }
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        resetPaging();
        pullRefreshListView.resetFooter();


            orderAdapter = new QuickAdapter<OrdersTransportation.DataA.DataB>(context, orders, new MultiItemTypeSupport<OrdersTransportation.DataA.DataB>() {
                @Override
                public int getItemViewType(int position, OrdersTransportation.DataA.DataB order) {
                    return "1".equals(order.driver_order_type) ? 1 : 2;
                }

                @Override
                public int getLayoutId(int position, OrdersTransportation.DataA.DataB order) {
                    return "1".equals(order.driver_order_type) ? R.layout.item_orders_for_waiting_confirm : R.layout.item_orders;
                }

                @Override
                public int getViewTypeCount() {
                    return 2;
                }
            }) {
                @Override
                protected void convert(
                        cn.velmeno.driver.adapter.quickadapter.BaseAdapterHelper helper, final OrdersTransportation.DataA.DataB order) {
                    bindItem(helper, order);
                }

                protected void bindItem(
                        final cn.velmeno.driver.adapter.quickadapter.BaseAdapterHelper helper, final OrdersTransportation.DataA.DataB order) {
                    switch (helper.layoutId) {
                        case R.layout.item_orders_for_waiting_confirm:
                            // 绑定发货地址
                            consignorAddressParts = order.consignor_address_short.split(",");
                            // 绑定收货地址
                            consigneeAddressParts = order.consignee_address_short.split(",");

                            try {
                                helper.setText(R.id.tv_consignor_address_province_city, consignorAddressParts[0]);
                                helper.setText(R.id.tv_consignor_address_district, consignorAddressParts[1]);
                            } catch(Exception ex) {
                            }

                            // 运单费用
                            helper.setText(R.id.tv_order_quote, order.order_quote);

                            // 搬运费用
                            helper.setVisible(R.id.tv_delivery, false);
                            // 装卸费用
                            helper.setVisible(R.id.tv_freight, false);
                            // 回单费用
                            helper.setVisible(R.id.tv_receipt, false);

                            try {
                                helper.setText(R.id.tv_consignee_address_province_city, consigneeAddressParts[0]);
                                helper.setText(R.id.tv_consignee_address_district, consigneeAddressParts[1]);
                            } catch(Exception ex) {
                            }

                            helper.setText(R.id.tv_create_time, DateUtils.formatDateTime(order.create_time));

                            // 绑定货物名称和重量与体积
                            helper.setText(R.id.tv_goods_attr_weight_and_volume, order.goods_attr_desc + "    " + order.weight +"吨    "+order.volume+"方");
                            // 作业时间(发货)
                            helper.setText(R.id.tv_delivery_date, DateUtils.formatDateTime(order.goods_delivery_date));
                            // 作业时间(到货)
                            helper.setText(R.id.tv_arrival_date, DateUtils.formatDateTime(order.goods_arrival_date));
                            // 车辆类型 & 车长要求
                            helper.setText(R.id.tv_cart, order.cart);

                            // 转换是否含税、是否搬运装卸，是否保险
                            includeTax = Integer.parseInt(order.include_tax) == 1 ? true : false;
                            needCarry = Integer.parseInt(order.need_carry) == 1 ? true : false;
                            needInsurance =  Integer.parseInt(order.need_insurance) == 1 ? true : false;

                            helper.setText(R.id.tv_remark, Html.fromHtml(HtmlUtils.appendIcons(order.remark, includeTax, needCarry, needInsurance),
                                    HtmlUtils.createImageGetter(context), null));


                            helper.setOnClickListener(R.id.btn_commit, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
                                    if (profileCompleted) {
                                        String phone = AppPreferences.getInstance().getString("phone_number", "");
                                        certificateChecked = AppPreferences.getInstance().getBoolean("is_certificate_image_checked" + phone, false);
                                        if (certificateChecked) {
                                            Intent intent = new Intent();
                                            intent.putExtra("is_agent_designated_push", true);
                                            intent.putExtra("order_sn", order.order_sn);
                                            intent.setClass(context, OrderDetailsActivity.class);
                                            startActivity(intent);
                                        } else {
                                            selectedOrder = order;
                                            checkAuditStatus(200);
                                        }
                                    } else {
                                        HintCompleteInfoFragment hintFragment = new HintCompleteInfoFragment();
                                        hintFragment.setCancelable(false);
                                        hintFragment.show(getActivity().getSupportFragmentManager(), null);
                                    }
                                }
                            });

                            helper.setOnClickListener(R.id.btn_accept, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
                                    if (profileCompleted) {
                                        String phone = AppPreferences.getInstance().getString("phone_number", "");
                                        certificateChecked = AppPreferences.getInstance().getBoolean("is_certificate_image_checked" + phone, false);
                                        if (certificateChecked) {
                                            TakeAgentPushOrderFragment fragment = new TakeAgentPushOrderFragment();
                                            Bundle args = new Bundle();
                                            args.putInt("from_where", 5001);
                                            args.putString("order_sn", order.order_sn);
                                            fragment.setArguments(args);
                                            fragment.setCancelable(true);
                                            fragment.show(getActivity().getSupportFragmentManager(), null);
                                        } else {
                                            selectedOrder = order;
                                            checkAuditStatus(201);
                                        }
                                    } else {
                                        HintCompleteInfoFragment hintFragment = new HintCompleteInfoFragment();
                                        hintFragment.setCancelable(true);
                                        hintFragment.show(getActivity().getSupportFragmentManager(), null);
                                    }
                                }
                            });

                            helper.setOnClickListener(R.id.iv_phone, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
                                    if (profileCompleted) {
                                        String phone = AppPreferences.getInstance().getString("phone_number", "");
                                        certificateChecked = AppPreferences.getInstance().getBoolean("is_certificate_image_checked" + phone, false);
                                        if (certificateChecked) {
                                            PhoneDialer.call(context, order.broker_tel);
                                        } else {
                                            selectedOrder = order;
                                            checkAuditStatus(202);
                                        }
                                    } else {
                                        HintCompleteInfoFragment hintFragment = new HintCompleteInfoFragment();
                                        hintFragment.setCancelable(true);
                                        hintFragment.show(getActivity().getSupportFragmentManager(), null);
                                    }
                                }
                            });


                            helper.setOnClickListener(R.id.ib_close, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
                                    if (profileCompleted) {
                                        String phone = AppPreferences.getInstance().getString("phone_number", "");
                                        certificateChecked = AppPreferences.getInstance().getBoolean("is_certificate_image_checked" + phone, false);
                                        if (certificateChecked) {
                                            RefuseAssignFragment fragment = new RefuseAssignFragment();
                                            Bundle args = new Bundle();
                                            args.putString("order_sn", order.order_sn);
                                            fragment.setArguments(args);
                                            fragment.setCancelable(true);
                                            fragment.show(getActivity().getSupportFragmentManager(), null);
                                        } else {
                                            selectedOrder = order;
                                            checkAuditStatus(203);
                                        }
                                    } else {
                                        HintCompleteInfoFragment hintFragment = new HintCompleteInfoFragment();
                                        hintFragment.setCancelable(true);
                                        hintFragment.show(getActivity().getSupportFragmentManager(), null);
                                    }
                                }
                            });
                            break;
                        case R.layout.item_orders:
                            // 绑定发货地址
                            String[] consignorParts = order.consignor_address_short.split(",");
                            // 绑定收货地址
                            String[] consigneeParts = order.consignee_address_short.split(",");

                            helper.setText(R.id.tv_consignor_address_province_city, consignorParts[0]);
                            helper.setText(R.id.tv_consignor_address_district, consignorParts[1]);

                            // 运单费用
                            helper.setText(R.id.tv_order_quote, order.order_quote);

                            // 搬运费用
                            helper.setVisible(R.id.tv_delivery, false);
                            // 装卸费用
                            helper.setVisible(R.id.tv_freight, false);
                            // 回单费用
                            helper.setVisible(R.id.tv_receipt, false);

                            helper.setText(R.id.tv_consignee_address_province_city, consigneeParts[0]);
                            helper.setText(R.id.tv_consignee_address_district, consigneeParts[1]);

                            helper.setText(R.id.tv_create_time, DateUtils.formatDateTime(order.create_time));

                            // 绑定货物名称和重量与体积
                            helper.setText(R.id.tv_goods_attr_weight_and_volume, order.goods_attr_desc + "    " + NumberFormatUtils.formatDecimal(order.weight, 4) +"吨    "+ NumberFormatUtils.formatDecimal(order.volume, 4) +"方");
                            // 作业时间(发货)
                            helper.setText(R.id.tv_delivery_date, DateUtils.formatDateTime(order.goods_delivery_date));
                            // 作业时间(到货)
                            helper.setText(R.id.tv_arrival_date, DateUtils.formatDateTime(order.goods_arrival_date));
                            // 车辆类型 & 车长要求
                            helper.setText(R.id.tv_cart, order.cart);

                            // 转换是否含税、是否搬运装卸，是否保险
                            includeTax = Integer.parseInt(order.include_tax) == 1 ? true : false;
                            needCarry = Integer.parseInt(order.need_carry) == 1 ? true : false;
                            needInsurance =  Integer.parseInt(order.need_insurance) == 1 ? true : false;

                            // 绘制备注内容
                            helper.setText(R.id.tv_remark, Html.fromHtml(HtmlUtils.appendIcons(order.remark, includeTax, needCarry, needInsurance),
                                    HtmlUtils.createImageGetter(context), null));

                            helper.setOnClickListener(R.id.rl_next_detail_layout, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.putExtra("order_sn", order.order_sn);
                                    intent.setClass(context, cn.velmeno.driver.module.myorders.activity.OrderDetailsActivity.class);
                                    startActivity(intent);
                                }
                            });

                            helper.setOnClickListener(R.id.ll_bottom_details_layout, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    PhoneDialer.call(context, order.broker_tel);
                                }
                            });
                            break;
                    }
                }
            };
        pullRefreshListView.setAdapter(orderAdapter);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadOrders();
        } else {
            // 取消所有相关的网络请求
           HttpClient.cancel("waiting_confirm_orders_request");
        }
    }

    private void showNewAssignTip(boolean show) {
        if (show) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tipLayout.getLayoutParams();
            params.leftMargin = ScreenUtils.dip2px(mainActivity, 11.0F);
            params.rightMargin = ScreenUtils.dip2px(mainActivity, 11.0F);
            tipLayout.setLayoutParams(params);
            tipText = (TextView)tipLayout.findViewById(R.id.tv_mcode_content);
            tipText.setText("您有新的指派运单，请下拉刷新");
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    // 检查审核状态

    private void checkAuditStatus(final int messageWhat) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("form_token", System.currentTimeMillis() + "");
        paramsMap.put("time", System.currentTimeMillis() + "");
        paramsMap.put("sign", AppPreferences.getInstance().getString("sign", ""));
        paramsMap.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.getDriverAuditUrl, paramsMap, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // 请求数据出现网络异常
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            // 处理返回结果
            public void handleResponse(String responseStr) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (JsonUtils.isStatusOk(responseStr)) {
                    Gson gson = new Gson();
                    CheckInfo checkInfo = gson.fromJson(responseStr, CheckInfo.class);
                    CheckInfoVO checkInfoVO = new CheckInfoVO();
                    checkInfoVO.is_audit = checkInfo.data.is_audit;
                    checkInfoVO.message = checkInfo.data.message;
                    checkInfoVO.reason_item = checkInfo.data.reason_item;
                    if (1 == checkInfoVO.is_audit) {
                        DialogWaitingCheckFragment fragment = new DialogWaitingCheckFragment();
                        Bundle args = new Bundle();
                        fragment.setArguments(args);
                        fragment.setCancelable(true);
                        fragment.show(getActivity().getSupportFragmentManager(), null);
                        String phone = AppPreferences.getInstance().getString("phone_number", "");
                        AppPreferences.getInstance().putBoolean("is_certificate_image_checked" + phone, false);
                        AppPreferences.getInstance().putBoolean("is_already_alert" + phone, false);
                    } else if (2 == checkInfoVO.is_audit) {
                        DialogCheckFailedFragment fragment = new DialogCheckFailedFragment();
                        Bundle args = new Bundle();
                        args.putSerializable("data", checkInfoVO);
                        fragment.setArguments(args);
                        fragment.setCancelable(true);
                        fragment.show(getActivity().getSupportFragmentManager(), null);
                        String phone = AppPreferences.getInstance().getString("phone_number", "");
                        AppPreferences.getInstance().putBoolean("is_certificate_image_checked" + phone, false);
                        AppPreferences.getInstance().putBoolean("is_already_alert" + phone, false);
                    } else {
                        Message message = new Message();
                        message.what = messageWhat;
                        handler.sendMessage(message);
                        String phone = AppPreferences.getInstance().getString("phone_number", "");
                        AppPreferences.getInstance().putBoolean("is_certificate_image_checked" + phone, true);
                    }
                } else {
                    String errorCode = JsonUtils.getMessage(responseStr);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(errorCode));
                }
            }

            @Override
            public boolean onBefore(Request request, Context mContext) {
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
                if (networkAvailable) {
                    loadingDialog = new MessageDialog(context, "数据请求中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
                }
                return networkAvailable;
            }
        }, context);
    }

    /** Fragment回调 */
    public WaitingConfirmFragment(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 23:
                        // 弹出提示信息,刷新.
                        showNewAssignTip(true);
                        pullRefreshListView.setAllLoaded();
                        setTipViewVisible(emptyView, false);
                        // 语音播放消息提示
                        if (AppPreferences.getInstance().getBoolean("is_voice_navigation_open", false)) {
                            if (voicePlayer == null) {
                                voicePlayer = TtsPlayer.getInstance(getActivity());
                                voicePlayer.init();
                            }
                            voicePlayer.speak("您有新的指派运单");
                        }
                        break;
                    case 202:
                        PhoneDialer.call(context, selectedOrder.broker_tel);
                        break;
                    case 200:
                        Intent intent = new Intent();
                        intent.putExtra("is_agent_designated_push", true);
                        intent.putExtra("order_sn", selectedOrder.order_sn);
                        intent.setClass(context, OrderDetailsActivity.class);
                        startActivity(intent);
                        break;
                    case 102:
                        loadingLayout.showLoading();
                        // 重置分页
                        resetPaging();

                        // 请求数据
                        loadOrders();
                        setTipViewVisible(emptyView, true);
                        break;
                    case 201:
                        TakeAgentPushOrderFragment fragment1 = new TakeAgentPushOrderFragment();
                        Bundle args1 = new Bundle();
                        args1.putInt("from_where", 5001);
                        args1.putString("order_sn", selectedOrder.order_sn);
                        fragment1.setArguments(args1);
                        fragment1.setCancelable(true);
                        fragment1.show(getActivity().getSupportFragmentManager(), null);
                        break;
                    case 203:
                        RefuseAssignFragment fragment2 = new RefuseAssignFragment();
                        Bundle args2 = new Bundle();
                        args2.putString("order_sn", selectedOrder.order_sn);
                        fragment2.setArguments(args2);
                        fragment2.setCancelable(true);
                        fragment2.show(getActivity().getSupportFragmentManager(), null);
                        break;
                    case 15:
                        EventRefuseAssign event = (EventRefuseAssign) msg.obj;
                        submitRefuseAssign(event);
                        break;
                }
            }
        };
    }
}
