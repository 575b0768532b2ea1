/*
 * Shows one order's details, fetched by its serial number, and lets the driver call the broker or
 * take the order. initData reads order_sn and posts a detail request. A successful reply is parsed
 * with Gson and bound by showOrderDetails, which also keeps the data object that the buttons read
 * later. Taking the order first needs a completed profile, then a server check that the status is
 * 2, and then a dialog fragment chosen by the is_agent_designated_push intent flag. EventBus
 * registration in parseIntent is undone in onDestroy, which also cancels both tagged requests.
 */
package cn.velmeno.driver.module.orderssquare.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.OrderDetails;
import cn.velmeno.driver.model.OrderStatusVO;
import cn.velmeno.driver.model.OrderVO;
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.module.common.ImageGalleryActivity;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.myorders.fragment.TakeAgentPushOrderFragment;
import cn.velmeno.driver.module.orderssquare.fragment.ConfirmAcceptOrderFragment;
import cn.velmeno.driver.module.orderssquare.fragment.HintCompleteInfoFragment;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.MyGridView;
import cn.velmeno.driver.ui.PhoneDialer;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.DateUtils;
import cn.velmeno.driver.util.HtmlUtils;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.util.NumberFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private Button btnBack;
    private TextView tvRightTitle;

    private TextView tvConsignorCity;
    private TextView tvConsignorDistrict;
    private TextView tvConsigneeCity;
    private TextView tvConsigneeDistrict;
    private TextView tvOrderQuote;
    private TextView tvEmptyPlaceholder;

    private TextView tvGoodsDesc;
    private TextView tvDeliveryDate;
    private TextView tvArrivalDate;
    private TextView tvCart;

    private TextView tvOrderSn;

    private TextView tvBrokerName;
    private RatingBar ratingBroker;
    private TextView tvBrokerTel;
    private TextView tvRemark;
    private MyGridView gridGoodsImages;
    private GoodsImageAdapter goodsImageAdapter;
    private View layoutGoodsImages;

    private Button btnContactBroker;
    private Button btnGrabOrder;

    private LoadingLayout loadingLayout;
    private Button btnRetry;

    /**
     * Created in the status check's onBefore, and dismissed when that request ends or the activity
     * is destroyed.
     */
    AlertDialog loadingDialog;
    /**
     * Package-private because GoodsImageAdapter reads it directly; the gallery click handler casts
     * it to ArrayList, so that must be its runtime type.
     */
    List<String> goodsImages;

    private String orderSn;
    /**
     * Stays null until a detail reply carrying data arrives. The broker call and openNextStep read
     * it without a null check.
     */
    private OrderDetails.Data orderDetails;

    /**
     * Reloaded from preferences at the top of each onClick, so a profile completed on another
     * screen counts without reopening this one.
     */
    private boolean isProfileCompleted = false;
    /**
     * Read in parseIntent. It sets is_assigned_order to 1 or 2, shows the broker section and
     * selects the fragment in openNextStep.
     */
    private boolean isAgentDesignated;

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        // Paired with unregister in onDestroy; while registered, an EventClose with behavior 5000
        // finishes this screen.
        EventBus.getDefault().register(this);// 注册eventbus
        setContentView(R.layout.activity_order_details);
        isAgentDesignated = getIntent().getBooleanExtra("is_agent_designated_push", false);
    }

    @Override
    protected void initListener() {
        tvConsignorCity = (TextView) findViewById(R.id.tvConsignorCity);
        tvConsignorDistrict = (TextView) findViewById(R.id.tvConsignorDistrict);
        tvConsigneeCity = (TextView) findViewById(R.id.tvConsigneeCity);
        tvConsigneeDistrict = (TextView) findViewById(R.id.tvConsigneeDistrict);
        tvOrderQuote = (TextView) findViewById(R.id.tvOrderQuote);

        tvEmptyPlaceholder = (TextView) findViewById(R.id.tvEmptyPlaceholder);
        tvGoodsDesc = (TextView) findViewById(R.id.tvGoodsDesc);
        tvDeliveryDate = (TextView) findViewById(R.id.tvDeliveryDate);
        tvArrivalDate = (TextView) findViewById(R.id.tvArrivalDate);
        tvCart = (TextView) findViewById(R.id.tvCart);

        tvOrderSn = (TextView) findViewById(R.id.tvOrderSn);

        tvRemark = (TextView) findViewById(R.id.tvRemark);
        tvBrokerName = (TextView) findViewById(R.id.tvBrokerName);
        ratingBroker = (RatingBar) findViewById(R.id.ratingBroker);

        tvBrokerTel = (TextView) findViewById(R.id.tvBrokerTel);

        gridGoodsImages = (MyGridView) findViewById(R.id.gridGoodsImages);

        // 抢单按钮
        btnGrabOrder = (Button) findViewById(R.id.btnGrabOrder);
        btnGrabOrder.setText("接下此单");
        btnGrabOrder.setOnClickListener(OrderDetailsActivity.this);

        // 联系经纪人按钮
        btnContactBroker = (Button) findViewById(R.id.btnContactBroker);
        btnContactBroker.setOnClickListener(OrderDetailsActivity.this);

        layoutGoodsImages = findViewById(R.id.layoutGoodsImages);

        // Relies on parseIntent having read the flag already; when the flag is false the section
        // keeps its layout default.
        if (isAgentDesignated) {
            findViewById(R.id.layoutBrokerSection).setVisibility(View.VISIBLE);
        }

        loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);
        // The retry button is the loading layout's btnEmpty view; both it and the layout itself
        // restart the fetch.
        btnRetry = (Button) findViewById(R.id.btnEmpty);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                requestOrderDetails();
            }
        });

        // Whole-layout taps only matter while it is clickable: error paths turn that on, and a
        // handled OK reply turns it off, so taps on loaded content don't refetch.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                requestOrderDetails();
            }
        });
    }

    @Override
    protected void initData() {
        // Must be set before the request, because it is sent as order_sn and later shown in
        // tvOrderSn.
        orderSn = getIntent().getStringExtra("order_sn");
        loadingLayout.showLoading();
        requestOrderDetails();
    }

    @Override
    public void onClick(View v) {
        isProfileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
        switch (v.getId()){
            // Without a completed profile, both buttons show the same cancelable hint dialog
            // instead of acting.
            case R.id.btnGrabOrder:
                if(isProfileCompleted){
                    // The server check comes first; openNextStep is reached only from its success
                    // path.
                    checkOrderStatus(orderSn, orderDetails);
                }else{
                    HintCompleteInfoFragment newFragment = new HintCompleteInfoFragment();
                    newFragment.setCancelable(true);
                    newFragment.show(getSupportFragmentManager(), null);
                }

                break;
            case R.id.btnContactBroker:
                if(isProfileCompleted){
                    // Dials broker_tel from the most recently loaded details.
                    PhoneDialer.call(context, orderDetails.broker_tel);
                }else{
                    HintCompleteInfoFragment newFragment = new HintCompleteInfoFragment();
                    newFragment.setCancelable(true);
                    newFragment.show(getSupportFragmentManager(), null);
                }

                break;
            default:
                // Do nothing.
        }
    }

    /**
     * 获取运单详情
     */
    final void requestOrderDetails() {
        Map<String, String> params = new HashMap<String, String>();
        // form_token and time both hold current epoch milliseconds as decimal strings, taken by
        // two separate calls, so they can differ by a millisecond.
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("order_sn", orderSn);
        params.put("order_type", "2");
        // order_type is fixed at 2; is_assigned_order is 1 for designated orders and 2 otherwise.
        params.put("is_assigned_order",  isAgentDesignated ? "1" : "2");

        // sign and token come from preferences and default to an empty string when absent.
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));

        // The tag order_details_request is what onDestroy cancels.
        HttpClient.post(ApiUrls.getOrderDetailUrl, params, new ResultCallback() {

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                // On transport failure the error state is shown and the layout becomes clickable,
                // so a tap retries.
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            public void handleResponse(String responseString) {
                // Gson parsing happens only when JsonUtils reports an OK status; otherwise the
                // server message is mapped through ErrorMessages and shown as a toast.
                if (JsonUtils.isStatusOk(responseString)) {
                    // 解析数据
                    OrderDetails orderDetailsResponse = new Gson().fromJson(responseString, OrderDetails.class);

                    // 展示数据
                    try {
                        // Any exception while binding, such as an address without a comma, shows a
                        // toast and calls finish() instead of propagating. Execution still
                        // continues to the lines below.
                        showOrderDetails(orderDetailsResponse);
                    } catch (Exception e) {
                        ToastUtil.showToast(context, "运单数据异常");
                        finish();
                    }

                    // Null data leaves the empty view that showOrderDetails set; non-null data
                    // switches to content. In both cases the layout stops acting as a retry
                    // target.
                    if (orderDetails != null) {
                        loadingLayout.showContent();
                    }
                    loadingLayout.setClickable(false);
                } else {
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    String message = JsonUtils.getMessage(responseString);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                // Checks the network with the activity's own context field rather than the
                // shadowing parameter, toasts when offline, and returns the result as the onBefore
                // answer.
                boolean netAvailable = NetworkUtils.isNetworkAvailable(OrderDetailsActivity.this.context);
                if (!netAvailable) {
                    ToastUtil.showToast(OrderDetailsActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return netAvailable;
            }
        }, "order_details_request", context);
    }

    private void showOrderDetails(OrderDetails orderDetailsResponse) {
        // Kept in the field so the button handlers and openNextStep can read it later.
        orderDetails = orderDetailsResponse.data;
        if (orderDetails == null) {
            loadingLayout.showEmpty();
        } else {
            tvOrderSn.setText(orderSn);
            // INVISIBLE hides both car rows but keeps the space they take in the layout.
            findViewById(R.id.rlConsignorCar).setVisibility(View.INVISIBLE);
            findViewById(R.id.rlConsigneeCar).setVisibility(View.INVISIBLE);
            String consignorAddress = orderDetails.consignor_address_short;
            String consigneeAddress = orderDetails.consignee_address_short;

            // Short addresses are expected as "city,district": "X,Y" splits to [X, Y]. Without a
            // comma, index 1 throws, and requestOrderDetails turns that into finish().
            String[] consignorAddresses = consignorAddress.split(",");
            String[] consigneeAddresses = consigneeAddress.split(",");

            tvConsignorCity.setText(consignorAddresses[0]);
            tvConsignorDistrict.setText(consignorAddresses[1]);
            tvConsigneeCity.setText(consigneeAddresses[0]);
            tvConsigneeDistrict.setText(consigneeAddresses[1]);
            tvOrderQuote.setText(orderDetails.order_quote);

            tvEmptyPlaceholder.setText("");

            // Shows the description, the weight followed by tonnes and the volume followed by
            // cubic metres, separated by four spaces; each number goes through formatDecimal with
            // 4.
            tvGoodsDesc.setText(orderDetails.goods_attr_desc + "    "
                    + NumberFormatUtils.formatDecimal(orderDetails.weight, 4) + "吨    "
                    + NumberFormatUtils.formatDecimal(orderDetails.volume, 4) + "方");
            tvDeliveryDate.setText(DateUtils.formatDateTime(orderDetails.goods_delivery_date));
            tvArrivalDate.setText(DateUtils.formatDateTime(orderDetails.goods_arrival_date));
            tvCart.setText(orderDetails.cart);

            tvBrokerName.setText(orderDetails.broker_name);
            // The rating is set only for a non-empty string; non-numeric text throws
            // NumberFormatException, which the caller's catch handles.
            if (!TextUtils.isEmpty(orderDetails.broker_comprehensive_assess)) {
                ratingBroker.setRating(Float.parseFloat(orderDetails.broker_comprehensive_assess));
            }
            tvBrokerTel.setText(orderDetails.broker_tel);

            // Only a non-empty list creates the adapter, and goodsImages is assigned first because
            // getCount reads it.
            if (orderDetails.goods_image != null && orderDetails.goods_image.size() > 0) {
                goodsImages = orderDetails.goods_image;
                goodsImageAdapter = new GoodsImageAdapter(OrderDetailsActivity.this);
                gridGoodsImages.setAdapter(goodsImageAdapter);
                gridGoodsImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intentToImageGallery = new Intent(OrderDetailsActivity.this, ImageGalleryActivity.class);
                        // Sends the whole list plus the tapped position, so the gallery opens on
                        // that image.
                        intentToImageGallery.putStringArrayListExtra("images", (ArrayList<String>)goodsImages);
                        intentToImageGallery.putExtra("position", position);
                        intentToImageGallery.putExtra("head_title", "货物照片");
                        startActivity(intentToImageGallery);
                    }
                });
            } else {
                // With no images, both the section and the grid are removed from the layout.
                layoutGoodsImages.setVisibility(View.GONE);
                gridGoodsImages.setVisibility(View.GONE);

            }

            // Each flag is true only when its string parses to exactly 1. Null or empty gives
            // false, and non-numeric text throws.
            boolean isVatIncluded = !TextUtils.isEmpty(orderDetails.include_tax) ?
                    Integer.parseInt(orderDetails.include_tax) == 1 : false;
            boolean isCarried = !TextUtils.isEmpty(orderDetails.need_carry) ?
                    Integer.parseInt(orderDetails.need_carry) == 1 : false;
            boolean isInsured = !TextUtils.isEmpty(orderDetails.need_insurance) ?
                    Integer.parseInt(orderDetails.need_insurance) == 1 : false;

            String remark = orderDetails.remark;
            // HtmlUtils appends icons for the three flags to the remark. The image getter from
            // HtmlUtils supplies drawables for any img elements when Html.fromHtml renders the
            // markup.
            String appendedStatus = HtmlUtils.appendIcons(remark, isVatIncluded, isCarried, isInsured);

            Spanned htmlRemark = Html.fromHtml(appendedStatus,
                    HtmlUtils.createImageGetter(context), null);

            tvRemark.setText(htmlRemark);
        }
    }

    // 初始化抬头
    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.tvHeadTitle);
        btnBack = (Button) findViewById(R.id.btnHeadBack);
        tvRightTitle = (TextView) findViewById(R.id.tvHeadRight);
        // This screen has no right-hand header action, so that view is hidden.
        tvRightTitle.setVisibility(View.GONE);

        tvTitle.setText(R.string.title_order_details);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);// 取消注册事件总线
        // Both request tags are cancelled here: the detail fetch and the status check.
        HttpClient.cancel("order_details_request");// 取消网络请求
        HttpClient.cancel("get_order_status_by_sn");
        // Dismisses a still-showing check dialog so its window doesn't outlive the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Subscribe
    public void onEventMainThread(EventClose event) {
        // Only behavior 5000 closes this screen. 5000 is also the from_where and to_where value
        // that openNextStep gives ConfirmAcceptOrderFragment.
        if (event != null && event.getBehavior() == 5000) {
            this.finish();
        }
    }

    // 进入下一步
    final void openNextStep() {
        // Designated orders open TakeAgentPushOrderFragment with from_where 5001 and only the
        // serial number. Other orders open ConfirmAcceptOrderFragment with a trimmed copy of the
        // details.
        if (isAgentDesignated) {
            TakeAgentPushOrderFragment takeAgentPushOrderFragment = new TakeAgentPushOrderFragment();
            Bundle agentPushArgs = new Bundle();
            agentPushArgs.putInt("from_where", 5001);
            agentPushArgs.putString("order_sn", orderSn);
            takeAgentPushOrderFragment.setArguments(agentPushArgs);
            takeAgentPushOrderFragment.setCancelable(true);
            takeAgentPushOrderFragment.show(getSupportFragmentManager(), null);
        } else {
            // OrderVO carries only the two addresses, quote, goods description, weight and volume,
            // and goes into the bundle as Serializable.
            OrderVO order = new OrderVO();
            order.consignor_address_short = orderDetails.consignor_address_short;
            order.consignee_address_short = orderDetails.consignee_address_short;
            order.order_quote = orderDetails.order_quote;
            order.goods_attr_desc = orderDetails.goods_attr_desc;
            order.weight = orderDetails.weight;
            order.volume = orderDetails.volume;

            ConfirmAcceptOrderFragment confirmAcceptOrderFragment = new ConfirmAcceptOrderFragment();
            Bundle orderArgs = new Bundle();
            orderArgs.putInt("from_where", 5000);
            orderArgs.putInt("to_where", 5000);
            orderArgs.putString("order_sn", orderSn);
            orderArgs.putSerializable("order", order);
            // The quote is passed twice: inside order and as consignor_quote.
            orderArgs.putString("consignor_quote", orderDetails.order_quote);

            confirmAcceptOrderFragment.setArguments(orderArgs);
            confirmAcceptOrderFragment.setCancelable(true);
            confirmAcceptOrderFragment.show(getSupportFragmentManager(), null);
        }
    }

    /**
     * 检查运单是否可抢
     * @param orderSn 运单编号
     * @param order 运单内容
     */
    private void checkOrderStatus(final String orderSn, final OrderDetails.Data order) {
        Map<String, String> listParams = new HashMap<String, String>();
        listParams.put("order_sn", orderSn);
        // Uses the same timestamp, sign and token fields as the detail request, but without
        // order_type or is_assigned_order.
        listParams.put("form_token", System.currentTimeMillis() + "");
        listParams.put("time", System.currentTimeMillis() + "");
        listParams.put("sign", AppPreferences.getInstance().getString("sign", ""));
        listParams.put("token", AppPreferences.getInstance().getString("token", ""));

        HttpClient.post(ApiUrls.checkOrderUrl, listParams, new ResultCallback() {

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // loadingDialog stays null when onBefore never created one, hence the check.
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            public void handleResponse(String responseString) {
                // Dismissing before any branch means every reply path closes the dialog.
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }

                if (JsonUtils.isStatusOk(responseString)) {
                    OrderStatusVO orderStatus = new Gson().fromJson(responseString, OrderStatusVO.class);
                    if (orderStatus == null) {
                        ToastUtil.showToast(context, "运单数据异常，请稍后再试");
                    } else {
                        // An empty status string is treated as bad data, the same as a null parse
                        // result.
                        if (TextUtils.isEmpty(orderStatus.data.order_status)) {
                            ToastUtil.showToast(context, "运单数据异常，请稍后再试");
                        } else {
                            // The status is parsed as a float and compared with 2 after unboxing,
                            // so "2" and "2.0" both mean the order can still be taken. Any other
                            // number means it is gone, and non-numeric text throws.
                            float parsedStatus = Float.parseFloat(orderStatus.data.order_status);
                            // 确认运单是可抢
                            if (Float.valueOf(2f) == parsedStatus) {
                                openNextStep();
                            } else {
                                ToastUtil.showToast(context, "运单被抢走了~下次要快哦！");
                            }
                        }
                    }
                } else {
                    String message = JsonUtils.getMessage(responseString);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                boolean netAvailable = NetworkUtils.isNetworkAvailable(OrderDetailsActivity.this.context);
                if (netAvailable) {
                    // The dialog is created only when online. It is cancelable and closes on an
                    // outside touch, so the user can dismiss it while the check runs.
                    loadingDialog = new MessageDialog(OrderDetailsActivity.this.context, "请求数据中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtil.showToast(OrderDetailsActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return netAvailable;
            }
        }, "get_order_status_by_sn", context);
    }

}
