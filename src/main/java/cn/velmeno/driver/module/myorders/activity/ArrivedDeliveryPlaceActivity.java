/*
 * Shows one order to a driver at the pickup point and lets the driver confirm arrival there.
 * initData takes the order number from the launching intent and requests the order details. The
 * JSON reply is parsed with Gson and written into the views by showOrderDetails, while the
 * LoadingLayout switches between its loading, content and error states. Each tap on the confirm
 * button or either call button reads a stored profile-completed flag and shows a completion hint
 * dialog when it is unset. A successful arrival post broadcasts a refresh event and replaces this
 * screen with TransportPrintOrderActivity.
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
import cn.velmeno.driver.model.event.EventRefresh;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.common.ImageGalleryActivity;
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

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 司机到达提货点界面
 */

public class ArrivedDeliveryPlaceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Header and summary views that showOrderDetails fills once a detail load succeeds; they are
     * bound in initView and initListener.
     */
    private TextView titleView, titleHiddenView, orderQuoteView, placeholderView,
            consignorAddressShort1, consignorAddressShort2, consigneeAddressShort1,
            consigneeAddressShort2, goodsSummaryView, cartView, deliveryDateView,
            arrivalDateView, orderSnView, consignorAddressView, consignorNameView,
            consignorTelView, consigneeAddressView, consigneeNameView,
            consigneeTelView, remarkView;
    private Button titleActionButton, confirmArrivedButton,
            consignorCallButton, consigneeCallButton, retryButton;
    /**
     * Shared with the request callbacks, which toggle its state and clickability so that a tap on
     * it retries only after a failure.
     */
    LoadingLayout loadingLayout;
    private MyGridView imageGridView;

    private ArrivedDeliveryPlaceAdapter arrivedDeliveryPlaceAdapter;
    /**
     * Created in onBefore of the arrival post and dismissed on both success and error; it stays
     * null until the first post is attempted.
     */
    AlertDialog loadingDialog;
    /**
     * Overwritten from preferences at the start of every onClick, so its initial false value is
     * never read.
     */
    private boolean profileCompleted = false;
    /**
     * Taken from the "order_sn" intent extra, sent as order_sn in both requests and shown in the
     * header.
     */
    String orderSn;
    /**
     * Null until a detail response has been parsed; the two call buttons read the phone numbers
     * from it.
     */
    private OrderDetails.Data orderDetails;
    /**
     * Holds the goods image paths handed to the gallery screen; the cast to ArrayList at the
     * gallery launch depends on it being built as an ArrayList.
     */
    List<String> imageList;

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        // Only inflates the layout, which must happen before any of the findViewById calls in the
        // other init methods.
        setContentView(R.layout.activity_arrived_delivery_place);
    }

    @Override
    protected void initListener() {
        // Every view that initData and the callbacks use is bound here, including loadingLayout,
        // so this must run before initData.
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

        imageGridView = (MyGridView) findViewById(R.id.upload_image_list);

        // The confirm button reuses the generic button1 id, and onClick switches on that id.
        confirmArrivedButton = (Button) findViewById(R.id.button1);
        confirmArrivedButton.setText("我已抵达发货地");
        confirmArrivedButton.setOnClickListener(this);

        consignorAddressShort1 = (TextView) findViewById(R.id.consignor_address_short_1);
        consignorAddressShort2 = (TextView) findViewById(R.id.consignor_address_short_2);
        consigneeAddressShort1 = (TextView) findViewById(R.id.consignee_address_short_1);
        consigneeAddressShort2 = (TextView) findViewById(R.id.consignee_address_short_2);
        orderQuoteView = (TextView) findViewById(R.id.order_quote);
        placeholderView = (TextView) findViewById(R.id.order_placeholder);
        goodsSummaryView = (TextView) findViewById(R.id.goods_summary);
        deliveryDateView = (TextView) findViewById(R.id.delivery_date);
        arrivalDateView = (TextView) findViewById(R.id.arrival_date);
        cartView = (TextView) findViewById(R.id.cart);
        remarkView = (TextView) findViewById(R.id.remark);

        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        retryButton = (Button) findViewById(R.id.retry_button);
        // The retry button and a tap on the whole loading layout both put the layout back into
        // loading and repeat the same detail request.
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
        // A missing extra leaves orderSn null, which then goes into both request maps and the
        // header text.
        orderSn = getIntent().getStringExtra("order_sn");
        loadingLayout.showLoading();
        loadOrderDetails();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title);
        titleActionButton = (Button) findViewById(R.id.action_button);
        titleHiddenView = (TextView) findViewById(R.id.hidden_text);

        // The title bar's extra text is hidden, and its action button only closes the screen.
        titleHiddenView.setVisibility(View.GONE);
        titleView.setText(R.string.arrived_delivery_place_title);
        titleActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Reading the flag on every tap means a profile completed elsewhere takes effect without
        // recreating this screen.
        profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
        switch (v.getId()) {
            case R.id.button1:
                if (profileCompleted) {
                    submitArrived();
                } else {
                    // All three buttons fall back to the same cancelable hint dialog when the
                    // profile is incomplete.
                    HintCompleteInfoFragment completeInfoFragment = new HintCompleteInfoFragment();
                    completeInfoFragment.setCancelable(true);
                    completeInfoFragment.show(getSupportFragmentManager(), null);
                }
                break;

            case R.id.consignor_call_button:
                if (profileCompleted) {
                    // Relies on orderDetails having been set by a successful detail load before
                    // the tap.
                    PhoneDialer.call(context, orderDetails.consignor_tel);
                } else {
                    HintCompleteInfoFragment infoFragment = new HintCompleteInfoFragment();
                    infoFragment.setCancelable(true);
                    infoFragment.show(getSupportFragmentManager(), null);
                }
                break;

            case R.id.consignee_call_button:
                if (profileCompleted) {
                    PhoneDialer.call(context, orderDetails.consignee_tel);
                } else {
                    HintCompleteInfoFragment infoFragment = new HintCompleteInfoFragment();
                    infoFragment.setCancelable(true);
                    infoFragment.show(getSupportFragmentManager(), null);
                }
                break;
        }
    }

    /**
     * 司机到达发货地
     */
    private void submitArrived() {
        String url = ApiUrls.driverComingUrl;
        Map<String, String> params = new HashMap<>();
        // form_token and time come from two separate clock reads, so they can differ by a
        // millisecond; sign and token default to empty strings when they are not stored.
        params.put("form_token", "" + System.currentTimeMillis());
        params.put("time", "" + System.currentTimeMillis());
        params.put("order_sn", orderSn);
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));

        // The tag passed last must stay equal to the one cancelled in onDestroy.
        HttpClient.post(url, params, new ResultCallback() {

            @Override
            public void onResponse(Object response) {
                handleArrivedResult((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
            }

            @Override
            public boolean onBefore(Request request, Context c) {
                // The loading dialog is shown only when the network is available; otherwise a
                // toast is shown, and the returned flag reports whether the network was available.
                boolean hasNetwork = NetworkUtils.isNetworkAvailable(context);
                if (hasNetwork) {
                    loadingDialog = new MessageDialog(ArrivedDeliveryPlaceActivity.this, "数据请求中");
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                } else
                    ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
                return hasNetwork;
            }

            public void handleArrivedResult(String response) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                if (JsonUtils.isStatusOk(response)) {
                    // Notifies EventBus subscribers so that other screens can refresh their order
                    // lists after the status change.
                    EventBus.getDefault().post(new EventRefresh(2, true));
                    Intent intent = new Intent();
                    intent.setClass(context, TransportPrintOrderActivity.class);
                    intent.putExtra("order_sn", orderSn);
                    startActivity(intent);
                    // Finishing here means Back from the print-order screen does not return to
                    // this step.
                    finish();
                } else {
                    // The server's message is passed through ErrorMessages before it is shown in
                    // the toast.
                    String msg = JsonUtils.getMessage(response);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(msg));
                }
            }
        }, "arrived_delivery_place_post", context);
    }

    /**
     * 获取运单详情
     */
    final void loadOrderDetails() {
        String url = ApiUrls.getOrderDetailUrl;
        Map<String, String> params = new HashMap<>();
        params.put("form_token", "" + System.currentTimeMillis());
        params.put("time", "" + System.currentTimeMillis());
        params.put("order_sn", orderSn);
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(url, params, new ResultCallback() {

            @Override
            public void onResponse(Object response) {
                handleDetailsResult((String) response);

            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                // A transport error leaves the layout in the same retryable state as a non-ok
                // status.
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public boolean onBefore(Request request, Context c) {
                boolean hasNetwork = NetworkUtils.isNetworkAvailable(context);
                // No dialog is shown here because callers have already switched loadingLayout to
                // its loading view.
                if (!hasNetwork)
                    ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
                return hasNetwork;
            }

            public void handleDetailsResult(String response) {
                if (JsonUtils.isStatusOk(response)) {
                    // The whole response body is mapped onto OrderDetails; the fields used below
                    // sit under its data member.
                    OrderDetails details = new Gson().fromJson(response, OrderDetails.class);
                    // Any exception thrown while filling the views, such as a malformed address or
                    // flag, shows a toast and closes the screen instead of leaving a partly filled
                    // page.
                    try {
                        showOrderDetails(details);
                    } catch (Exception e) {
                        ToastUtil.showToast(context, "运单出错了");
                        finish();
                        return;
                    }
                    // Reached only when showOrderDetails returned normally; turning off
                    // clickability stops taps on the content from reloading.
                    loadingLayout.showContent();
                    loadingLayout.setClickable(false);
                } else {
                    // A non-ok status shows the error view and makes the layout clickable so a
                    // tap can retry the load.
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    String msg = JsonUtils.getMessage(response);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(msg));
                }
            }
        }, "arrived_delivery_place_request", context);
    }

    /**
     * Writes every field of the parsed order into the views; exceptions are left to
     * handleDetailsResult, which catches them.
     */
    private void showOrderDetails(OrderDetails details) {
        orderDetails = details.data;
        if (orderDetails == null)
            loadingLayout.showEmpty();

        // The header shows the order number from the intent rather than a value from the response.
        orderSnView.setText(orderSn);
        findViewById(R.id.order_score).setVisibility(View.INVISIBLE);
        findViewById(R.id.order_trace_status).setVisibility(View.INVISIBLE);

        consignorAddressView.setText(orderDetails.consignor_address);
        consignorNameView.setText(orderDetails.consignor_name);
        consignorTelView.setText(orderDetails.consignor_tel);

        consigneeAddressView.setText(orderDetails.consignee_address);
        consigneeNameView.setText(orderDetails.consignee_name);
        consigneeTelView.setText(orderDetails.consignee_tel);

        // Short addresses are expected as at least two comma-separated parts, e.g.
        // "CityA,DistrictB" gives ["CityA","DistrictB"]; a value with no comma yields one element,
        // and indexing [1] then throws.
        String fromAdds[] = orderDetails.consignor_address_short.split(",");
        String toAdds[] = orderDetails.consignee_address_short.split(",");

        consignorAddressShort1.setText(fromAdds[0]);
        consignorAddressShort2.setText(fromAdds[1]);

        consigneeAddressShort1.setText(toAdds[0]);
        consigneeAddressShort2.setText(toAdds[1]);

        // The placeholder text is cleared each time details are shown.
        orderQuoteView.setText(orderDetails.order_quote);
        placeholderView.setText("");

        // Builds one line of description, weight in 吨 (tonnes) and volume in 方 (cubic metres),
        // separated by four spaces.
        goodsSummaryView.setText(orderDetails.goods_attr_desc
                + "    " + NumberFormatUtils.formatDecimal(orderDetails.weight, 4) + "吨"
                + "    " + NumberFormatUtils.formatDecimal(orderDetails.volume, 4) + "方");

        deliveryDateView.setText(DateUtils.formatDateTime(orderDetails.goods_delivery_date));
        arrivalDateView.setText(DateUtils.formatDateTime(orderDetails.goods_arrival_date));
        cartView.setText(orderDetails.cart);

        // When the order has no image list, neither an adapter nor a click listener is set on the
        // grid.
        if (orderDetails.goods_image != null) {
            imageList = new ArrayList<>();
            // The images are copied into a fresh ArrayList because putStringArrayListExtra needs
            // an ArrayList.
            for (int i = 0; i < orderDetails.goods_image.size(); i++) {
                imageList.add(orderDetails.goods_image.get(i));
            }

            arrivedDeliveryPlaceAdapter = new ArrivedDeliveryPlaceAdapter(this);
            imageGridView.setAdapter(arrivedDeliveryPlaceAdapter);
            imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    Intent intent = new Intent(ArrivedDeliveryPlaceActivity.this, ImageGalleryActivity.class);
                    intent.putStringArrayListExtra("images", (ArrayList) imageList);
                    // The tapped cell's position is passed so the gallery can open at that image.
                    intent.putExtra("position", position);
                    intent.putExtra("head_title", "货物照片");

                    startActivity(intent);
                }
            });
        }

        // The flags arrive as strings: "1" gives true, "0" or any other integer gives false, and a
        // non-numeric value throws NumberFormatException for the caller to catch.
        boolean include_tax_ = Integer.parseInt(orderDetails.include_tax) == 1;
        boolean need_carry_ = Integer.parseInt(orderDetails.need_carry) == 1;
        boolean need_insurance_ = Integer.parseInt(orderDetails.need_insurance) == 1;

        // HtmlUtils.appendIcons builds markup from the remark and the three flags; Html.fromHtml
        // renders it with the image getter resolving any images.
        String remark = HtmlUtils.appendIcons(orderDetails.remark, include_tax_, need_carry_, need_insurance_);
        Html.ImageGetter imgGetter = HtmlUtils.createImageGetter(context);
        // Without a tag handler, Html.fromHtml skips tags it does not know.
        Html.TagHandler tagHandler = null;
        Spanned spanned = Html.fromHtml(remark, imgGetter, tagHandler);
        remarkView.setText(spanned);
    }

    @Override
    protected void onDestroy() {
        // Both tags are cancelled whichever request is still running, since either may be pending
        // when the screen closes.
        super.onDestroy();
        // These tags must match the ones given to post, or requests still running could
        // call back after the screen is gone.
        HttpClient.cancel("arrived_delivery_place_request");
        HttpClient.cancel("arrived_delivery_place_post");
    }
}
