/*
 * Shows an order's details before the driver signs for the delivery, and offers the signing,
 * refusal-report and call actions. loadSignDetails posts the detail request. Its callback parses
 * the JSON into OrderDetails, and showDetails fills the views. LoadingLayout switches between
 * loading, error and content states, and after a failure it also works as a tap-to-retry surface.
 * orderData stays null until a load succeeds, so the call buttons check it first. The activity
 * registers with EventBus when it starts, and onDestroy unregisters it and cancels its tagged
 * requests.
 */
package cn.velmeno.driver.module.myorders.activity;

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
import cn.velmeno.driver.module.common.ImageGalleryActivity;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.PhoneDialer;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.DateUtils;
import cn.velmeno.driver.util.HtmlUtils;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.util.NumberFormatUtils;
import cn.velmeno.driver.model.OrderDetails;
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.module.orderssquare.fragment.HintCompleteInfoFragment;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MyGridView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfirmSignActivity extends BaseActivity implements View.OnClickListener {
    LoadingLayout loadingLayout;
    private Button retryButton;
    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_confirm_sign);
        // This registration is paired with the unregister in onDestroy; without that pairing the
        // bus would keep a reference to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    /**
     * The screen closes only when a non-null EventClose carries behavior 10002; any other value
     * still shows the toast but leaves the screen open.
     */
    @Subscribe
    public void onEventMainThread(EventClose event) {
        ToastUtil.showToast(context, "关闭确认签收界面");
        if (event != null) {
            if (event.getBehavior() == 10002) {
                this.finish();
            }
        }
    }

    /**
     * Order number read from the launching intent's "order_sn" extra in initData; it is sent with
     * the detail request and forwarded to the signing and refusal screens.
     */
    String orderSn;
    private TextView orderSnText;
    /**
     * Copy of the order's image list, built in showDetails and handed to the gallery by the grid's
     * click listener; it stays null until an order with images has loaded.
     */
    List<String> goodsImages;
    private MyGridView goodsGrid;
    private ConfirmSignAdapter goodsAdapter;
    private Button signButton;
    /**
     * Parsed order from the last successful response; the call buttons read the phone numbers from
     * it.
     */
    private OrderDetails.Data orderData;

    private TextView consignorAddressText;
    private TextView consignorNameText;
    private TextView consignorTelText;
    private Button callConsignorButton;

    private TextView consigneeAddressText;
    private TextView consigneeNameText;
    private TextView consigneeTelText;
    private Button callConsigneeButton;

    private TextView consignorCityText;
    private TextView consignorDistrictText;
    private TextView consigneeDistrictText;
    private TextView consigneeDistrictText2;
    private TextView quoteText;
    private TextView placeholderText;
    private TextView goodsDescText;
    private TextView deliveryDateText;
    private TextView arrivalDateText;

    private TextView cartText;
    private TextView remarkText;

    @Override
    protected void initListener() {
        orderSnText = (TextView) findViewById(R.id.tv_order_sn);
        goodsGrid = (MyGridView) findViewById(R.id.gv_goods_image);
        signButton = (Button) findViewById(R.id.btn_id_sign);
        signButton.setText("进入签收");
        signButton.setOnClickListener(this);

        consignorAddressText = (TextView) findViewById(R.id.tv_consignor_address);
        consignorNameText = (TextView) findViewById(R.id.tv_consignor_name);
        consignorTelText = (TextView) findViewById(R.id.tv_consignor_tel);
        callConsignorButton = (Button) findViewById(R.id.btn_call_consignor);

        consigneeAddressText = (TextView) findViewById(R.id.tv_consignee_address);
        consigneeNameText = (TextView) findViewById(R.id.tv_consignee_name);
        consigneeTelText = (TextView) findViewById(R.id.tv_consignee_tel);
        callConsigneeButton = (Button) findViewById(R.id.btn_call_consignee);
        callConsignorButton.setOnClickListener(this);
        callConsigneeButton.setOnClickListener(this);

        consignorCityText = (TextView) findViewById(R.id.tv_consignor_city);
        consignorDistrictText = (TextView) findViewById(R.id.tv_consignor_district);
        // Despite its name, consigneeDistrictText is bound to the consignee city view, and
        // consigneeDistrictText2 to the consignee district view.
        consigneeDistrictText = (TextView) findViewById(R.id.tv_consignee_city);
        consigneeDistrictText2 = (TextView) findViewById(R.id.tv_consignee_district);
        quoteText = (TextView) findViewById(R.id.tv_order_quote);
        placeholderText = (TextView) findViewById(R.id.tv_order_place_holder);
        goodsDescText = (TextView) findViewById(R.id.tv_goods_desc);
        deliveryDateText = (TextView) findViewById(R.id.tv_delivery_date);
        arrivalDateText = (TextView) findViewById(R.id.tv_arrival_date);

        cartText = (TextView) findViewById(R.id.tv_cart);
        remarkText = (TextView) findViewById(R.id.tv_remark);

        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        retryButton = (Button) findViewById(R.id.btn_retry);

        // The retry button and the loading layout itself both return to the loading state and
        // resend the request. The layout's own tap only works while it is clickable, which the
        // callback turns on after an error and off after a success.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadSignDetails();
            }
        });
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadSignDetails();
            }
        });
    }

    @Override
    protected void initData() {
        // The order number must be read before the request is sent, because loadSignDetails puts
        // it in the parameters; this also relies on loadingLayout having been assigned in
        // initListener.
        orderSn = getIntent().getStringExtra("order_sn");
        loadingLayout.showLoading();
        loadSignDetails();
    }

    /**
     * Reloaded from preferences on every click, so a profile completed elsewhere takes effect
     * without recreating this screen.
     */
    private boolean personalProfileCompleted = false;
    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        // Every call action uses the same gate: with a completed profile the number is dialed,
        // otherwise a cancelable HintCompleteInfoFragment prompt is shown instead.
        personalProfileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
        switch (v.getId()) {
            case R.id.tv_contact_service:

                if (personalProfileCompleted) {
                    String number = getResources().getString(R.string.customer_service_tel);
                    PhoneDialer.call(context, number);
                } else {
                    HintCompleteInfoFragment fragment = new HintCompleteInfoFragment();
                    fragment.setCancelable(true);
                    fragment.show(this.getSupportFragmentManager(), null);
                }

                break;
            case R.id.btn_call_consignor:

                if (personalProfileCompleted) {
                    // Before the first successful load orderData is null and the tap does nothing.
                    if (orderData != null) {
                        PhoneDialer.call(context, orderData.consignor_tel);
                    }
                } else {
                    HintCompleteInfoFragment fragment = new HintCompleteInfoFragment();
                    fragment.setCancelable(true);
                    fragment.show(this.getSupportFragmentManager(), null);
                }
                break;
            case R.id.btn_call_consignee:

                if (personalProfileCompleted) {
                    if (orderData != null) {
                        PhoneDialer.call(context, orderData.consignee_tel);
                    }
                } else {
                    HintCompleteInfoFragment fragment = new HintCompleteInfoFragment();
                    fragment.setCancelable(true);
                    fragment.show(this.getSupportFragmentManager(), null);
                }

                break;
            // Passes the order number to ArrivedSignActivity and closes this screen, so pressing
            // back from the signing screen does not return here.
            case R.id.btn_id_sign:
                intent.putExtra("order_sn", orderSn);
                intent.setClass(context, ArrivedSignActivity.class);
                startActivity(intent);
                finish();
                finish();
                break;
            default:
                break;
        }
    }

    private TextView titleText;
    private Button backButton;
    private TextView refuseLabel;

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.tv_id_title_text);
        backButton = (Button) findViewById(R.id.btn_id_back);
        refuseLabel = (TextView) findViewById(R.id.tv_id_right_text);
        refuseLabel.setText("拒签申告");
        titleText.setText(R.string.title_order_details);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the problem report in refusal mode ("from_where" set to "refuse") for this order
        // and closes this screen.
        refuseLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ProblemsReportActivity.class);
                intent.putExtra("from_where","refuse");
                intent.putExtra("order_sn", orderSn);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Posts the order-detail request tagged "confirm_sign_request", the same tag onDestroy
     * cancels. form_token and time come from two separate currentTimeMillis calls, so they can
     * differ by a millisecond. sign and token are read from stored preferences.
     */
    final void loadSignDetails() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("form_token", System.currentTimeMillis()+"");
        params.put("time", System.currentTimeMillis()+"");
        params.put("order_sn", orderSn);
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.getOrderDetailUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object object) {
                handleResponse((String) object);
            }

            @Override
            public void onError(Request request, Exception e) {
                // A failed request shows the error state and makes the layout clickable, so
                // tapping it retries through the listener set in initListener.
                ToastUtil.showToast(ConfirmSignActivity.this.context, "系统繁忙，请稍后再试");
                loadingLayout.setClickable(true);
                loadingLayout.showError();
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(ConfirmSignActivity.this.context);
                if (!networkAvailable) {
                    ToastUtil.showToast(ConfirmSignActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return networkAvailable;
            }

            // With an OK status the JSON is parsed and shown, and the layout stops reacting to
            // taps. Otherwise the server's message key is mapped through ErrorMessages and shown
            // in a toast. Either way the content state is shown, so a rejected response leaves the
            // views as they were rather than showing an error screen.
            public void handleResponse(String response) {
                if (JsonUtils.isStatusOk(response)) {
                    Gson gson = new Gson();
                    OrderDetails details = gson.fromJson(response, OrderDetails.class);
                    showDetails(details);
                    loadingLayout.setClickable(false);
                } else {
                    String messageKey = JsonUtils.getMessage(response);
                    String message = ErrorMessages.getErrorMessage(messageKey);
                    ToastUtil.showToast(ConfirmSignActivity.this.context, message);
                }
                loadingLayout.showContent();
            }

        }, "confirm_sign_request", this.context);
    }

    /**
     * Stores details.data in orderData for the call buttons, then copies its fields into the
     * views.
     */
    private void showDetails(OrderDetails details) {

        orderData = details.data;

        orderSnText.setText(orderSn);

        // INVISIBLE hides both status hints but keeps their layout space.
        findViewById(R.id.lay_status_hint_delivering).setVisibility(View.INVISIBLE);
        findViewById(R.id.lay_status_hint_waiting).setVisibility(View.INVISIBLE);

        consignorAddressText.setText(orderData.consignor_address);//发货人地址
        consignorNameText.setText(orderData.consignor_name); //发货人姓名
        consignorTelText.setText(orderData.consignor_tel); //发货人电话

        consigneeAddressText.setText(orderData.consignee_address);//收货人地址
        consigneeNameText.setText(orderData.consignee_name); //收货人姓名
        consigneeTelText.setText(orderData.consignee_tel); //收货人电话

        // The short addresses hold the city first and the district second, separated by a comma:
        // "CityA,DistrictB" splits into [CityA, DistrictB], and these fill the city and district
        // views in that order.
        String[] consignoraddress = orderData.consignor_address_short.split(","); //发货人地址
        String[] consignee_address = orderData.consignee_address_short.split(",");
        consignorCityText.setText(consignoraddress[0]); //发货市
        consignorDistrictText.setText(consignoraddress[1]); //发货板块

        consigneeDistrictText.setText(consignee_address[0]); // 收货市
        consigneeDistrictText2.setText(consignee_address[1]); //收货板块

        quoteText.setText(orderData.order_quote); //订单报价

        placeholderText.setText("");

        // The description, weight and volume are separated by four spaces each. Weight and volume
        // go through NumberFormatUtils.formatDecimal with argument 4, and the weight is followed
        // by 吨 and the volume by 方.
        goodsDescText.setText(  //货物信息
                orderData.goods_attr_desc + "    "
                        + NumberFormatUtils.formatDecimal(orderData.weight, 4) + "吨" + "    "
                        +NumberFormatUtils.formatDecimal( orderData.volume, 4) + "方"
        );

        deliveryDateText.setText(DateUtils.formatDateTime(orderData.goods_delivery_date)); //发货时间
        arrivalDateText.setText(DateUtils.formatDateTime(orderData.goods_arrival_date));
        cartText.setText(orderData.cart);

        // The grid and its tap handler are set up only when the order has an image list; with a
        // null list the grid keeps whatever adapter it already had.
        if (orderData.goods_image != null) {
            goodsImages = new ArrayList<>();
            for (int i = 0;i<orderData.goods_image.size(); i++) {
                goodsImages.add(orderData.goods_image.get(i));
            }
            goodsAdapter = new ConfirmSignAdapter(ConfirmSignActivity.this);
            goodsGrid.setAdapter(goodsAdapter);
            goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position is passed so the gallery opens at that image; the cast
                    // holds because goodsImages is always built as an ArrayList.
                    Intent intent = new Intent(ConfirmSignActivity.this, ImageGalleryActivity.class);
                    intent.putStringArrayListExtra("images", (ArrayList<String>) goodsImages);
                    intent.putExtra("position", position);
                    intent.putExtra("head_title", "货物照片");
                    startActivity(intent);
                }
            });
        }

        // Each flag is true only for the value "1"; "0" gives false. The flags choose which icons
        // HtmlUtils.appendIcons adds to the remark, and Html.fromHtml renders the result with
        // HtmlUtils' image getter so the icon images can be resolved.
        final boolean invoice = Integer.parseInt(orderData.include_tax) == 1;
        final boolean upstairs = Integer.parseInt(orderData.need_carry) == 1;
        final boolean insured = Integer.parseInt(orderData.need_insurance) == 1;
        String original = orderData.remark;
        String remark = HtmlUtils.appendIcons(original, invoice, upstairs, insured);
        Spanned spannedRemark = Html.fromHtml(remark, HtmlUtils.createImageGetter(context), null);
        remarkText.setText(spannedRemark);

    }

    /**
     * Unregisters from EventBus and cancels requests by both of its tags when the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        HttpClient.cancel("confirm_sign_request");
        HttpClient.cancel("confirm_sign_post");
    }
}
