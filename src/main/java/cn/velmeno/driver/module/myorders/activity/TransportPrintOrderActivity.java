/*
 * Shows one order's details, fetched by the order number in the intent, and lets the driver start
 * transport, call either contact or file an empty declaration. initData starts loadOrderDetails; a
 * successful reply is parsed by Gson and bindOrderDetails fills the views and stores orderData,
 * which the call buttons read. Every findViewById needs the layout set in parseIntent, and
 * initData needs loadingLayout from initListener. The start button posts to the delivery endpoint
 * and opens OrderInTransportationActivity on success, while onResult(true) posts the declaration,
 * opens EmptyDeclarationActivity and finishes. EventBus events with set behavior codes can also
 * open that activity or close this one.
 */
package cn.velmeno.driver.module.myorders.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.OrderDetails;
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.model.event.EventRefresh;
import cn.velmeno.driver.model.event.EventSwitch;
import cn.velmeno.driver.module.common.ImageGalleryActivity;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.myorders.fragment.BooleanResultListener;
import cn.velmeno.driver.module.myorders.fragment.EmptyDeclarationFragment;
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

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情，可开始运输或提交放空申告
 */
public class TransportPrintOrderActivity extends BaseActivity
        implements View.OnClickListener , BooleanResultListener {

    /**
     * 开始运输
     */
    private Button startTransportButton;

    /**
     * 单号
     */
    private TextView orderSnView;
    /**
     * 货物图片
     */
    private MyGridView goodsGridView;
    /**
     * 起运地
     */
    private TextView consignorAddressView;
    /**
     * 起运地联系人
     */
    private TextView consignorNameView;
    /**
     * 起运电话号码
     */
    private TextView consignorTelView;
    /**
     * 拨打起运地联系人电话
     */
    private Button consignorCallButton;
    /**
     * 目的地
     */
    private TextView consigneeAddressView;
    /**
     * 到达地联系人
     */
    private TextView consigneeNameView;

    /**
     * 目的电话
     */
    private TextView consigneeTelView;

    //图片适配器
    private TransportPrintOrderImageAdapter goodsAdapter;

    /**
     * Copy of the goods image URLs, rebuilt on each bind; it is created as an ArrayList, which the
     * gallery click relies on when casting it.
     */
    List<String> goodsImages;
    private TextView cartView;
    private TextView goodsDescView;
    private TextView remarkView;

    private Button consigneeCallButton;
    /**
     * 起运城市
     */
    private TextView consignorCityView;
    /**
     * 起运区域
     */
    private TextView consignorDistrictView;
    /**
     * 到达城市
     */
    private TextView consigneeCityView;
    /**
     * 到达区域
     */
    private TextView consigneeDistrictView;
    /**
     * 参考报价
     */
    private TextView orderQuoteView;
    /**
     * 时间
     */
    private TextView deliveryDateView;
    /**
     * 到达日期
     */
    private TextView arrivalDateView;

    private TextView emptyInfoView;

    /**
     * Set only by bindOrderDetails; the call buttons read contact numbers from it, so they depend
     * on the details having loaded.
     */
    private OrderDetails.Data orderData;
    private TextView emptyDeclarationLinkView;
    private TextView emptyDeclarationTitleView;
    private Button emptyDeclarationButton;

    /**
     * Order number from the intent's order_sn extra; sent with every request and shown as the
     * order number.
     */
    String orderSn;

    /**
     * Progress dialog created anew in each post's onBefore and dismissed by its callbacks or by
     * onPause; it holds only the latest one.
     */
    AlertDialog loadingDialog;
    LoadingLayout loadingLayout;
    private Button retryButton;

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so the two @Subscribe handlers receive
        // events for the activity's whole life.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_transport_print_order);

    }

    @Override
    protected void initListener() {
        orderSnView = (TextView) findViewById(R.id.order_sn);

        consignorAddressView = (TextView) findViewById(R.id.consignor_address);
        consignorNameView = (TextView) findViewById(R.id.consignor_name);
        consignorTelView = (TextView) findViewById(R.id.consignor_tel);
        consignorCallButton = (Button) findViewById(R.id.consignor_call_button);

        consigneeAddressView = (TextView) findViewById(R.id.consignee_address);
        consigneeNameView = (TextView) findViewById(R.id.consignee_name);
        consigneeTelView = (TextView) findViewById(R.id.consignee_tel);
        consigneeCallButton = (Button) findViewById(R.id.consignee_call_button);

        consignorCallButton.setOnClickListener(this);
        consigneeCallButton.setOnClickListener(this);

        goodsGridView = (MyGridView) findViewById(R.id.consignor_goods_image);


        startTransportButton = (Button) findViewById(R.id.start_transport_button);
        // The label is set in code, so any text in the layout is replaced.
        startTransportButton.setText("开始运输");
        startTransportButton.setOnClickListener(this);

        consignorCityView = (TextView) findViewById(R.id.consignor_city);
        consignorDistrictView = (TextView) findViewById(R.id.consignor_district);
        consigneeCityView = (TextView) findViewById(R.id.consignee_city);
        consigneeDistrictView = (TextView) findViewById(R.id.consignee_district);
        orderQuoteView = (TextView) findViewById(R.id.order_quote);
        emptyInfoView = (TextView) findViewById(R.id.empty_info);
        goodsDescView = (TextView) findViewById(R.id.goods_desc);
        deliveryDateView = (TextView) findViewById(R.id.goods_delivery_date);
        arrivalDateView = (TextView) findViewById(R.id.goods_arrival_date);
        cartView = (TextView) findViewById(R.id.cart);
        remarkView = (TextView) findViewById(R.id.remark);

        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        retryButton = (Button) findViewById(R.id.retry_button);
        // Retry and a tap on the layout both show loading and fetch the details again; the layout
        // is made clickable on errors and unclickable after a successful load.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadOrderDetails();
            }
        });

        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadOrderDetails();
            }
        });
    }

    @Override
    protected void initData() {
        // The loading state is shown before the first request; later reloads come from the retry
        // handlers.
        orderSn = getIntent().getStringExtra("order_sn");
        loadingLayout.showLoading();
        loadOrderDetails();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two call buttons share this listener with the start button, chosen by view id.
            case R.id.start_transport_button:
                startTransportation();
                break;
            case R.id.consignor_call_button:
                // PhoneDialer receives the number from the last loaded details.
                PhoneDialer.call(context, orderData.consignor_tel);
                break;
            case R.id.consignee_call_button:
                PhoneDialer.call(context, orderData.consignee_tel);
                break;
            default:
                break;
        }
    }


    @Override
    protected void initView() {
        emptyDeclarationTitleView = (TextView) findViewById(R.id.empty_declaration_title);
        emptyDeclarationButton = (Button) findViewById(R.id.empty_declaration_button);
        emptyDeclarationLinkView = (TextView) findViewById(R.id.empty_declaration_link_view);
        emptyDeclarationLinkView.setText("放空申告");

        emptyDeclarationTitleView.setText(R.string.has_pick_up_goods);
        // Pressing this button only closes the screen.
        emptyDeclarationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyDeclarationLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the declaration dialog fragment with from_where 5001 and the order number;
                // posting the declaration itself is left to onResult.
                EmptyDeclarationFragment fragment = new EmptyDeclarationFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("from_where", 5001);
                bundle.putString("order_sn", orderSn);
                fragment.setArguments(bundle);
                fragment.setCancelable(true);
                fragment.show(getSupportFragmentManager(), null);
            }
        });


    }


    @Override
    protected void onPause() {
        // Dismisses any open request dialog when the screen is left; Dialog.dismiss tolerates a
        // repeat call from a late callback.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancels both POSTs by the tags they were sent with.
        HttpClient.cancel(EMPTY_DECLARATION_POST_STRING_REQUEST_TAG);
        HttpClient.cancel(START_TRANSPORTATION_AND_PRINT_POST_STRING_REQUEST_TAG);
        super.onDestroy();
    }

    /**
     * With no threadMode set, EventBus calls this on the posting thread; only behavior 5009 opens
     * EmptyDeclarationActivity, here without an order_sn extra.
     */
    @Subscribe
    public void onEventMainThread(EventSwitch event) {
        if ((event != null) && (event.getBehavior() == 5009)) {
            Intent intent = new Intent();
            intent.setClass(context, EmptyDeclarationActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Only behavior 5010 closes the screen; other codes and null events are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventClose event) {
        if ((event != null) && (event.getBehavior() == 5010)) {
            finish();
        }
    }

    final void loadOrderDetails() {
        final Map<String, String> requestMap = new HashMap<>();
        // form_token and time come from two separate clock reads, so they can differ by a
        // millisecond.
        requestMap.put("form_token", System.currentTimeMillis() + "");
        requestMap.put("time", System.currentTimeMillis() + "");
        requestMap.put("order_sn", orderSn);
        // sign and token are read from AppPreferences on every call, so the latest stored values
        // are sent.
        requestMap.put("sign", AppPreferences.getInstance().getString("sign", ""));
        requestMap.put("token", AppPreferences.getInstance().getString("token", ""));

        HttpClient.post(ApiUrls.getOrderDetailUrl, requestMap, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                // The response arrives as an Object and is cast to the JSON string that JsonUtils
                // and Gson read.
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            public void handleResponse(String response) {
                // On a non-OK status a toast is shown and the layout switches to the error state
                // and is made clickable, as in onError.
                if (JsonUtils.isStatusOk(response)) {
                    // Success shows the content and turns off the layout's click-to-retry so taps
                    // on the layout no longer reload.
                    Gson gson = new Gson();
                    OrderDetails details = gson.fromJson(response, OrderDetails.class);
                    bindOrderDetails(details);
                    loadingLayout.showContent();
                    loadingLayout.setClickable(false);
                } else {
                    final String message = JsonUtils.getMessage(response);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                // Checks the network with the activity's context, not the context parameter; with
                // no network it toasts and returns false to HttpClient.
                boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(TransportPrintOrderActivity.this.context);
                if (!isNetworkAvailable) {
                    ToastUtil.showToast(TransportPrintOrderActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return isNetworkAvailable;
            }
        }, "arrived_delivery_place_request", context);
    }

    private void bindOrderDetails(final OrderDetails details) {
        // Stored first, since the call buttons and every view below read from it.
        orderData = details.data;
        // Shows the number from the intent, not one from the response.
        orderSnView.setText(orderSn);
        // INVISIBLE hides both sections but keeps the space they take in the layout.
        findViewById(R.id.empty_info_container).setVisibility(View.INVISIBLE);
        findViewById(R.id.ongoing_declaration).setVisibility(View.INVISIBLE);
        consignorAddressView.setText(orderData.consignor_address);
        consignorNameView.setText(orderData.consignor_name);
        consignorTelView.setText(orderData.consignor_tel);
        consigneeAddressView.setText(orderData.consignee_address);
        consigneeNameView.setText(orderData.consignee_name);
        consigneeTelView.setText(orderData.consignee_tel);


        // Each short address must hold at least two comma-separated parts: for "X,Y" the city view
        // shows X and the district view Y; extra parts are ignored.
        String[] consignorAddress = orderData.consignor_address_short.split(",");
        String[] consigneeAddress = orderData.consignee_address_short.split(",");
        consignorCityView.setText(consignorAddress[0]);
        consignorDistrictView.setText(consignorAddress[1]);
        consigneeCityView.setText(consigneeAddress[0]);
        consigneeDistrictView.setText(consigneeAddress[1]);
        orderQuoteView.setText(orderData.order_quote);
        emptyInfoView.setText("");

        // Joins the goods description, the weight with the ton unit and the volume with the
        // cubic-meter unit, separated by four spaces.
        goodsDescView.setText(orderData.goods_attr_desc + "    " +
                NumberFormatUtils.formatDecimal(orderData.weight, 4) + "吨    " +
                NumberFormatUtils.formatDecimal(orderData.volume, 4) + "方"
        );


        deliveryDateView.setText(DateUtils.formatDateTime(orderData.goods_delivery_date));
        arrivalDateView.setText(DateUtils.formatDateTime(orderData.goods_arrival_date));

        cartView.setText(orderData.cart);


        // Without a goods_image list the grid gets no adapter or click listener.
        if (orderData.goods_image != null) {
            // Copies the URLs into a new ArrayList so the gallery intent can receive it as a
            // string array list.
            goodsImages = new ArrayList<>();
            for (int i = 0; i < orderData.goods_image.size(); i++) {
                goodsImages.add(orderData.goods_image.get(i));

            }
            // A fresh adapter is built on each bind, so a reload replaces the previous one.
            goodsAdapter = new TransportPrintOrderImageAdapter(TransportPrintOrderActivity.this);

            goodsGridView.setAdapter(goodsAdapter);
            goodsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(TransportPrintOrderActivity.this, ImageGalleryActivity.class);
                    // The cast holds because goodsImages was built as an ArrayList above; the
                    // tapped position is passed along with the list.
                    intent.putStringArrayListExtra("images", (ArrayList<String>) goodsImages);
                    intent.putExtra("position", position);
                    intent.putExtra("head_title", "货物照片");
                    startActivity(intent);
                }
            });
        }


        // Each flag is true only when the field parses to exactly 1; a non-numeric or null field
        // makes parseInt throw.
        boolean includeTaxFlag = (Integer.parseInt(orderData.include_tax) == 1);
        boolean needCarryFlag = (Integer.parseInt(orderData.need_carry) == 1);
        boolean needInsuranceFlag = (Integer.parseInt(orderData.need_insurance) == 1);

        // The remark and the three flags go through HtmlUtils.appendIcons, and Html.fromHtml uses
        // the HtmlUtils image getter for any img tags in the result; no tag handler is given.
        Spanned remarkSpan = Html.fromHtml(HtmlUtils.appendIcons(orderData.remark, includeTaxFlag, needCarryFlag, needInsuranceFlag),
                HtmlUtils.createImageGetter(context), null);
        remarkView.setText(remarkSpan);

    }


    /**
     * Shared by postEmptyDeclaration's request and the cancel in onDestroy.
     */
    private static final String EMPTY_DECLARATION_POST_STRING_REQUEST_TAG =
            "empty_declaration_post";

    /**
     * Takes the order number as a parameter; onResult passes orderSn.
     */
    private void postEmptyDeclaration(final String order) {
        final Map<String, String> requestMap = new HashMap<>();
        requestMap.put("form_token", System.currentTimeMillis() + "");
        requestMap.put("time", System.currentTimeMillis() + "");
        requestMap.put("order_sn", order);
        requestMap.put("sign", AppPreferences.getInstance().getString("sign", ""));
        requestMap.put("token", AppPreferences.getInstance().getString("token", ""));

        HttpClient.post(ApiUrls.unloadingReportUrl, requestMap, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            // Errors only dismiss the dialog and toast; the screen stays as it was for another
            // try.
            @Override
            public void onError(Request request, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            public void handleResponse(String response) {
                // The dialog is dismissed before the status is checked, so it closes on both
                // outcomes.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (JsonUtils.isStatusOk(response)) {
                    // On success, broadcasts an EventRefresh(2, true), opens
                    // EmptyDeclarationActivity with the order number and closes this screen.
                    EventBus.getDefault().post(new EventRefresh(2,
                            true));
                    Intent intent = new Intent();
                    intent.putExtra("order_sn", order);
                    intent.setClass(context, EmptyDeclarationActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // On a non-OK status the server message is mapped through ErrorMessages for
                    // the toast, and the screen stays.
                    final String message = JsonUtils.getMessage(response);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                boolean isNetworkAvailable = NetworkUtils
                        .isNetworkAvailable(TransportPrintOrderActivity.this.context);
                // The dialog exists only when the network is up; it can be cancelled by back or an
                // outside tap.
                if (isNetworkAvailable) {
                    loadingDialog = new MessageDialog(TransportPrintOrderActivity.this, "数据请求中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtil.showToast(TransportPrintOrderActivity.this.context, "网络连接失败，请检查一下网络设置");

                }

                return isNetworkAvailable;
            }
        }, EMPTY_DECLARATION_POST_STRING_REQUEST_TAG, context);
    }

    @Override
    public void onResult(boolean result) {
        // A false result does nothing.
        if (result) {
            postEmptyDeclaration(orderSn);
        }
    }

    /**
     * Shared by startTransportation's request and the cancel in onDestroy.
     */
    private static final String START_TRANSPORTATION_AND_PRINT_POST_STRING_REQUEST_TAG =
            "start_transportation_and_print_post";

    /**
     * Posts the order to the delivery endpoint; unlike the declaration, success leaves this screen
     * open beneath OrderInTransportationActivity.
     */
    private void startTransportation() {
        final Map<String, String> requestMap = new HashMap<>();
        requestMap.put("form_token", System.currentTimeMillis() + "");
        requestMap.put("time", System.currentTimeMillis() + "");
        requestMap.put("order_sn", orderSn);
        requestMap.put("sign", AppPreferences.getInstance().getString("sign", ""));
        requestMap.put("token", AppPreferences.getInstance().getString("token", ""));

        HttpClient.post(ApiUrls.deliveryOrderUrl, requestMap, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                e.printStackTrace();
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            public void handleResponse(String response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // Posts the same EventRefresh(2, true) as the declaration path before opening the
                // next screen.
                if (JsonUtils.isStatusOk(response)) {
                    EventBus.getDefault().post(new EventRefresh(2,
                            true));
                    // Opens the transport screen with the order number and a from value of 6000.
                    Intent intent = new Intent();
                    intent.putExtra("order_sn", orderSn);
                    intent.putExtra("from", 6000);
                    intent.setClass(context,OrderInTransportationActivity.class);
                    startActivity(intent);
                } else {
                    final String message = JsonUtils.getMessage(response);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                // Same network check and progress dialog as the declaration post.
                boolean isNetworkAvailable = NetworkUtils
                        .isNetworkAvailable(TransportPrintOrderActivity.this.context);
                if (isNetworkAvailable) {
                    loadingDialog = new MessageDialog(TransportPrintOrderActivity.this, "数据请求中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtil.showToast(TransportPrintOrderActivity.this.context, "网络连接失败，请检查一下网络设置");
                }

                return isNetworkAvailable;
            }
        }, START_TRANSPORTATION_AND_PRINT_POST_STRING_REQUEST_TAG, context);
    }
}
