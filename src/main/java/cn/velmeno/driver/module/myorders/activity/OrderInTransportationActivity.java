/*
 * Shows one order while it is in transit and lets the driver call either party, navigate to the
 * consignee, file a problem report or confirm arrival. The order number comes from the launching
 * intent. requestOrderDetails posts it, and its callback parses the reply with Gson and hands it
 * to showOrderDetails, which fills the views, stores orderData and destinationLngLat, and starts
 * the destination geofence service. confirmArrival posts the same kind of signed parameters and,
 * on success, moves on to the signing screen. Location text arrives as EventMessage through
 * EventBus, which is registered in parseIntent and unregistered in onDestroy. initListener has to
 * run before initData, because initData uses statusView and loadingLayout, which initListener
 * looks up.
 */
package cn.velmeno.driver.module.myorders.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import cn.velmeno.driver.model.event.EventMessage;
import cn.velmeno.driver.model.event.EventRefresh;
import cn.velmeno.driver.module.common.ImageGalleryActivity;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.service.AMapLocationService;
import cn.velmeno.driver.service.DestinationGeoFenceService;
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

public class OrderInTransportationActivity extends BaseActivity implements View.OnClickListener{
    private TextView orderSnView, statusView, consignorAddressView, consignorNameView;
    private TextView consignorTelView, consigneeAddressView, consigneeNameView;
    private TextView consigneeTelView, consignorCityView, consigneeCityView;
    private TextView consignorDistrictView, consigneeDistrictView, orderQuoteView;
    private TextView emptyTextView, goodsInfoView, deliveryDateView, arrivalDateView;
    private TextView cartView, remarkView, reportTitleView, reportTextView;
    private Button confirmArrivalButton, retryButton, callConsignorButton;
    private Button callConsigneeButton, navigateButton, reportButton;
    private MyGridView goodsImageGrid;
    private OrderInTransportationImageAdapter goodsImageAdapter;
    /**
     * Fresh copy of the order's image URLs, rebuilt on each load and handed whole to the gallery
     * when a thumbnail is tapped.
     */
    List<String> goodsImages;
    String orderSn;
    /**
     * Stays null until a detail response with data has been shown, and is replaced on every
     * reload; the call buttons read the phone numbers from it.
     */
    private OrderDetails.Data orderData;
    /**
     * destinationLngLat holds the consignee position as "lng,lat" text taken from
     * consignee_address_geo; currentAddress is read only as the status fallback in the event
     * handler.
     */
    private String destinationLngLat, currentAddress;
    /**
     * Created in the confirm request's onBefore only when the network is up, so both result paths
     * check it for null before dismissing.
     */
    AlertDialog  loadingDialog;
    LoadingLayout loadingLayout;
    /**
     * Launch source read from the "from" extra; it is 0 when the extra is absent.
     */
    private int fromSource = 0;

    /**
     * Static handle to the live screen, set in parseIntent and cleared in onDestroy only while it
     * still points at this instance, so a newer instance keeps its reference when an older one is
     * destroyed.
     */
    public static OrderInTransportationActivity activeInstance = null;

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        // The layout is set here because every findViewById in the later setup hooks depends on
        // it.
        setContentView(R.layout.activity_order_in_transportation);
        activeInstance = this;
        // Registration is required for onEventMainThread to receive location messages; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        // Starts the location lookup whose result arrives as an EventMessage; the handler stops
        // the service again.
        startService(new Intent(this, AMapLocationService.class));
    }

    @Override
    protected void initListener() {
        orderSnView = (TextView) findViewById(R.id.order_sn);
        navigateButton = (Button) findViewById(R.id.navigating_button);
        statusView = (TextView) findViewById(R.id.status);
        consignorAddressView = (TextView) findViewById(R.id.consignor_address);
        consignorNameView = (TextView) findViewById(R.id.consignor_name);
        consignorTelView = (TextView) findViewById(R.id.consignor_tel);
        callConsignorButton = (Button) findViewById(R.id.call_consignor_button);
        consigneeAddressView = (TextView) findViewById(R.id.consignee_address);
        consigneeNameView = (TextView) findViewById(R.id.consignee_name);
        consigneeTelView = (TextView) findViewById(R.id.consignee_tel);
        callConsigneeButton = (Button) findViewById(R.id.call_consignee_button);
        callConsignorButton.setOnClickListener(this);
        callConsigneeButton.setOnClickListener(this);
        goodsImageGrid = (MyGridView) findViewById(R.id.goods_image);
        confirmArrivalButton = (Button) findViewById(R.id.confirm_button);
        confirmArrivalButton.setText("我已抵达收货地");
        navigateButton.setOnClickListener(this);
        confirmArrivalButton.setOnClickListener(this);
        consignorCityView = (TextView) findViewById(R.id.consignor_city);
        consignorDistrictView = (TextView) findViewById(R.id.consignor_district);
        consigneeCityView = (TextView) findViewById(R.id.consignee_city);
        consigneeDistrictView = (TextView) findViewById(R.id.consignee_district);
        orderQuoteView = (TextView) findViewById(R.id.order_quote);
        emptyTextView = (TextView) findViewById(R.id.empty_text);
        goodsInfoView = (TextView) findViewById(R.id.goods_info);
        deliveryDateView = (TextView) findViewById(R.id.delivery_date);
        arrivalDateView = (TextView) findViewById(R.id.arrival_date);
        cartView = (TextView) findViewById(R.id.car_info);
        remarkView = (TextView) findViewById(R.id.remark);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_linear_layout);
        retryButton = (Button) findViewById(R.id.retry_button);
        // Retry reloads the details; the layout's clickability is switched by the detail
        // callbacks, so tapping the layout only retries after an error.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                requestOrderDetails();
            }
        });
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
        Intent receiveIntent = getIntent();
        orderSn = receiveIntent.getStringExtra("order_sn");
        fromSource = receiveIntent.getIntExtra("from", 0);
        // When launched with source 6000, posts EventClose(5010) to whatever subscribers handle
        // that code.
        if(fromSource == 6000) {
            EventBus.getDefault().post(new EventClose(5010));
        }
        // Placeholder status shown until the first location message replaces it.
        statusView.setText("正在定位中...");
        loadingLayout.showLoading();
        requestOrderDetails();
    }

    @Override
    public void onClick(View view) {
        // Only the navigate branch fills and uses this intent.
        Intent intent = new Intent();
        switch(view.getId()) {
            case R.id.call_consignee_button:
                PhoneDialer.call(context, orderData.consignee_tel);
                break;
            case R.id.call_consignor_button:
                PhoneDialer.call(context, orderData.consignor_tel);
                break;
            case R.id.confirm_button:
                confirmArrival();
                break;
            case R.id.navigating_button:
                // Navigation is opened only when hasDestination accepts the coordinates; otherwise
                // a toast explains that no destination is available.
                if (hasDestination()) {
                    intent.putExtra("order_sn", orderSn);
                    intent.putExtra("lnglat", destinationLngLat);
                    intent.setClass(context, MonitoringActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(context, "无法获取目的地坐标，无法导航");
                }
                break;
        }
    }

    @Override
    protected void initView() {
        reportTitleView = (TextView) findViewById(R.id.title_text);
        reportButton = (Button) findViewById(R.id.back_button);
        reportTitleView.setText(R.string.in_transportation);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reportTextView = (TextView) findViewById(R.id.menu_text);
        reportTextView.setText("异常申告");
        reportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("order_sn", orderSn);
                intent.putExtra("from_where", "in_transportation");
                intent.setClass(context, ProblemsReportActivity.class);
                // The screen finishes before the report screen opens, so Back from the report does
                // not return here; from_where tells the report screen which status it came from.
                finish();
                startActivity(intent);
            }
        });
    }

    private void confirmArrival() {
        // The parameters match the detail request: form_token and time come from separate clock
        // reads, and sign and token are read from stored preferences.
        Map<String, String> paramsPost = new HashMap<>();
        paramsPost.put("form_token", System.currentTimeMillis() + "");
        paramsPost.put("time", System.currentTimeMillis() + "");
        paramsPost.put("order_sn", orderSn);
        paramsPost.put("sign", AppPreferences.getInstance().getString("sign", ""));
        paramsPost.put("token", AppPreferences.getInstance().getString("token", ""));
        // The tag lets onDestroy cancel this post if the screen closes while it is still running.
        HttpClient.post(ApiUrls.driverReachUrl, paramsPost, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleConfirmResult((String)response);
            }

            @Override
            public void onError(Request request, Exception e) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            // On a successful status, posts EventRefresh(2, true), opens the signing screen for
            // the same order and closes this one; otherwise the server message is mapped through
            // ErrorMessages and shown as a toast.
            public void handleConfirmResult(String json) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if(JsonUtils.isStatusOk(json)) {
                    EventBus.getDefault().post(new EventRefresh(2, true));
                    Intent intent = new Intent();
                    intent.putExtra("order_sn", orderSn);
                    intent.setClass(context, ConfirmSignActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    String message = JsonUtils.getMessage(json);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                boolean isConnected = NetworkUtils.isNetworkAvailable(context);
                if(isConnected) {
                    loadingDialog = new MessageDialog(OrderInTransportationActivity.this, "数据请求中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else {
                    ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }
        }, "order_in_transportation_post", context);
    }

    /**
     * Shared by initData and both retry handlers; the tag is cancelled in onDestroy.
     */
    final void requestOrderDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("order_sn", orderSn);
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.getOrderDetailUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleDetailsResult((String)response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // Network failure shows the error state and makes the layout tappable so the
                // driver can retry.
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            public void handleDetailsResult(String json) {
                // showOrderDetails has already switched to the empty state when data is null, so
                // content is shown only when orderData is set. The layout is made non-clickable in
                // both cases, so an empty result cannot be retried by tapping.
                if(JsonUtils.isStatusOk(json)) {
                    OrderDetails details = new Gson().fromJson(json, OrderDetails.class);
                    showOrderDetails(details);
                    if (orderData != null) {
                        loadingLayout.showContent();
                    }
                    loadingLayout.setClickable(false);
                } else {
                    String message = JsonUtils.getMessage(json);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                }
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                // No dialog is shown here because the loading layout already shows progress.
                boolean isConnected = NetworkUtils.isNetworkAvailable(context);
                if(!isConnected) {
                    ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }
        }, "order_in_transportation_request", context);
    }

    /** The consignee's coordinates are known: neither empty nor the all-zero pair sent for an unknown location. */
    private boolean hasDestination() {
        return !TextUtils.isEmpty(destinationLngLat) && !"0.00000000,0.00000000".equals(destinationLngLat);
    }

    private void showOrderDetails(OrderDetails orderDetails) {
        // A response without data leaves orderData null, and the clicks that use it see that.
        orderData = orderDetails.data;
        if(orderData == null) { //返回数据为空，显示无数据
            loadingLayout.showEmpty();
        } else {
            orderSnView.setText(orderSn);
            // Both notice views are hidden for orders in transit.
            findViewById(R.id.red_notice).setVisibility(View.INVISIBLE);
            findViewById(R.id.notice0).setVisibility(View.INVISIBLE);
            consignorAddressView.setText(orderData.consignor_address);
            consignorNameView.setText(orderData.consignor_name);
            consignorTelView.setText(orderData.consignor_tel);
            consigneeAddressView.setText(orderData.consignee_address);
            consigneeNameView.setText(orderData.consignee_name);
            consigneeTelView.setText(orderData.consignee_tel);
            destinationLngLat = orderData.consignee_address_geo;
            // The destination fence around the consignee: entering it reports the arrival.
            if (hasDestination()) {
                // Coordinates are split at the comma with longitude first; for example
                // "116.40,39.90" gives lng 116.40 and lat 39.90, both passed as doubles.
                String[] lngLat = destinationLngLat.split(",");
                startService(new Intent(this, DestinationGeoFenceService.class).putExtra("order_sn", orderSn)
                        .putExtra("lng", Double.parseDouble(lngLat[0])).putExtra("lat", Double.parseDouble(lngLat[1])));
            }
            // Short addresses are read as "city,district"; for example "Hangzhou,Xihu" puts
            // Hangzhou in the city view and Xihu in the district view.
            String[] consignorDistricts = orderData.consignor_address_short.split(",");
            String[] consigneeDistricts = orderData.consignee_address_short.split(",");
            consignorCityView.setText(consignorDistricts[0]);
            consignorDistrictView.setText(consignorDistricts[1]);
            consigneeCityView.setText(consigneeDistricts[0]);
            consigneeDistrictView.setText(consigneeDistricts[1]);
            orderQuoteView.setText(orderData.order_quote);
            emptyTextView.setText("");

            // Description, weight with the ton unit and volume with the cubic-metre unit, joined
            // by four spaces; both numbers go through formatDecimal with argument 4.
            String goodsInfo = orderData.goods_attr_desc + "    " + NumberFormatUtils.formatDecimal(orderData.weight, 4) + "吨    "
                    + NumberFormatUtils.formatDecimal(orderData.volume, 4) + "方";

            goodsInfoView.setText(goodsInfo);
            deliveryDateView.setText(DateUtils.formatDateTime(orderData.goods_delivery_date));
            arrivalDateView.setText(DateUtils.formatDateTime(orderData.goods_arrival_date));
            cartView.setText(orderData.cart);
            // Without an image list the grid keeps any earlier adapter. With one, the list is
            // copied, a new adapter is set, and a tap passes the whole list plus the tapped
            // position to the gallery.
            if (orderData.goods_image != null) {
                goodsImages = new ArrayList<>();
                for(int i=0; i<orderData.goods_image.size(); i++) {
                    goodsImages.add(orderData.goods_image.get(i));
                }
                goodsImageAdapter = new OrderInTransportationImageAdapter(OrderInTransportationActivity.this);
                goodsImageGrid.setAdapter(goodsImageAdapter);
                goodsImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(OrderInTransportationActivity.this, ImageGalleryActivity.class);
                        intent.putStringArrayListExtra("images", (ArrayList) goodsImages);
                        intent.putExtra("position", position);
                        intent.putExtra("head_title", "货物照片");
                        startActivity(intent);
                    }
                });
            }
            // Each flag is a numeric string, and only the value 1 counts as true. The flags decide
            // which icons HtmlUtils appends to the remark, and the image getter lets Html.fromHtml
            // draw those icons inline.
            boolean isTax = Integer.parseInt(orderData.include_tax) == 1;
            boolean isCarry = Integer.parseInt(orderData.need_carry) == 1;
            boolean isInsurance = Integer.parseInt(orderData.need_insurance) == 1;
            CharSequence cs = Html.fromHtml(HtmlUtils.appendIcons(orderData.remark, isTax, isCarry, isInsurance), HtmlUtils.createImageGetter(context), null);
            remarkView.setText(cs);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and cancels both request tags, so pending callbacks do not
        // update this finished screen.
        EventBus.getDefault().unregister(this);
        HttpClient.cancel("order_in_transportation_request");
        HttpClient.cancel("order_in_transportation_post");
        if (activeInstance == this) {
            activeInstance = null;
        }
    }

    @Subscribe
    public void onEventMainThread(EventMessage message) {
        // A non-empty message is saved under current_location_address and shown as the status. An
        // empty one falls back to currentAddress when that is set; otherwise the placeholder
        // stays.
        String msg = message.getMessage();
        if (!TextUtils.isEmpty(msg)) {
            AppPreferences.getInstance().putString("current_location_address", msg);
            statusView.setText(msg);
        } else if(!TextUtils.isEmpty(currentAddress)) {
            statusView.setText(currentAddress);
        }
        // Every received message stops the location service that parseIntent started.
        stopService(new Intent(this, AMapLocationService.class));
    }
}
