/*
 * Fetches one order's details by its order number and fills the detail screen: order number, route
 * cities, quotes, goods, dates, vehicle, partner contact and rating, goods photos and a remark
 * with icons. initData reads the order number and posts the request. The callback parses a
 * successful reply with Gson and showOrderDetails writes it into the views. loadingLayout switches
 * between loading, content, empty and error. In the error state the layout itself and the
 * action-bar button both resend the request. The contact button dials the partner only when the
 * profile-completed preference is set; otherwise it shows a prompt. The request carries a tag so
 * onDestroy can cancel it.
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
import android.widget.RatingBar;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.OrderDetails;
import cn.velmeno.driver.module.common.ImageGalleryActivity;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.orderssquare.fragment.HintCompleteInfoFragment;
import cn.velmeno.driver.ui.LoadingLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 加载框布局
     */
    LoadingLayout loadingLayout;
    /**
     * 用户资料是否已经完善
     */
    private boolean profileCompleted = false;
    private Button backButton;
    private TextView statusText;
    private TextView faultText;
    private String orderSn;
    private TextView orderSnText, brokerNameText, brokerTelText, driverQuoteText;
    private TextView consignorCityText, consignorAddressText;
    private TextView consigneeCityText, consigneeAddressText;
    private TextView quoteText;
    private TextView placeholderText;
    private TextView goodsInfoText;
    private TextView deliveryDateText;
    private TextView arrivalDateText;
    private TextView cartText;
    private TextView remarkText;
    private RatingBar ratingBar;
    private Button retryButton;
    /**
     * Set from each parsed response and null until one arrives or when the reply has no data. The
     * contact click does nothing while it is null.
     */
    private OrderDetails.Data data;
    private Button contactButton;
    /**
     * 图片九宫格控件
     */
    private MyGridView imageGrid;
    /**
     * 货物照片布局
     */
    private View imageSection;
    /**
     * 货物照片列表数据
     */
    List<String> imageUrls;
    /**
     * 货物照片列表适配器
     */
    private OrderDetailsImageAdapter imageAdapter;

    public OrderDetailsActivity() {
    }

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        // The layout is set here so the lookups in initListener and initView find their views.
        setContentView(R.layout.activity_my_order_details);
    }

    @Override
    protected void initListener() {
        orderSnText = (TextView) findViewById(R.id.orderSnText);
        imageGrid = (MyGridView) findViewById(R.id.imageGrid);
        brokerNameText = (TextView) findViewById(R.id.brokerNameText);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        brokerTelText = (TextView) findViewById(R.id.brokerTelText);
        driverQuoteText = (TextView) findViewById(R.id.driverQuoteText);
        contactButton = (Button) findViewById(R.id.contactButton);
        contactButton.setText("联系合伙人");
        contactButton.setOnClickListener(this);
        consignorCityText = (TextView) findViewById(R.id.consignorCityText);
        consignorAddressText = (TextView) findViewById(R.id.consignorAddressText);
        consigneeCityText = (TextView) findViewById(R.id.consigneeCityText);
        consigneeAddressText = (TextView) findViewById(R.id.consigneeAddressText);
        quoteText = (TextView) findViewById(R.id.quoteText);
        placeholderText = (TextView) findViewById(R.id.placeholderText);
        goodsInfoText = (TextView) findViewById(R.id.goodsInfoText);
        deliveryDateText = (TextView) findViewById(R.id.deliveryDateText);
        arrivalDateText = (TextView) findViewById(R.id.arrivalDateText);
        cartText = (TextView) findViewById(R.id.cartText);
        remarkText = (TextView) findViewById(R.id.remarkText);
        imageSection = findViewById(R.id.imageSection);
        loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);

        // The action-bar button and the loading layout both switch back to the loading view and
        // resend the same request.
        retryButton = (Button)findViewById(R.id.action_bar_right_only_one_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                requestDetails();
            }
        });
        // Taps on the layout only reach this listener while it is clickable. The response handlers
        // turn that on after an error and off after success, so tapping the error view retries.
        loadingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                requestDetails();
            }
        });
    }

    @Override
    protected void initData() {
        // requestDetails reads orderSn, so it must be set before the first request.
        orderSn = getIntent().getStringExtra("order_sn");
        loadingLayout.showLoading();
        requestDetails();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contactButton:
                // 判断个人信息是否完善
                profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
                if (profileCompleted) {
                    if (data != null) {
                        // Dials the number from the last loaded response.
                        PhoneDialer.call(context2, data.broker_tel);
                    }
                } else {
                    HintCompleteInfoFragment hintCompleteInfoFragment = new HintCompleteInfoFragment();
                    hintCompleteInfoFragment.setCancelable(true);
                    hintCompleteInfoFragment.show(getSupportFragmentManager(), null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        statusText = (TextView) findViewById(R.id.statusText);
        backButton = (Button) findViewById(R.id.backButton);
        faultText = (TextView) findViewById(R.id.faultText);

        // Shared title-bar layout; this screen shows only the title and back button.
        faultText.setVisibility(View.GONE); // 故障申告控件永久隐藏
        statusText.setText(R.string.order_details);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 从服务器请求订单详情
     */
    final void requestDetails() {
        Map<String, String> params = new HashMap<String, String>();
        // Both values are the current time in milliseconds, turned into strings by concatenation.
        // They come from two separate clock reads.
        params.put("form_token", "" + System.currentTimeMillis());
        params.put("time", "" + System.currentTimeMillis());
        params.put("order_sn", orderSn);
        params.put("order_type", "2");
        // sign and token come from preferences and are sent as empty strings when they were never
        // stored.
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        // The tag "order_details_request" matches the cancel call in onDestroy.
        HttpClient.post(ApiUrls.getOrderDetailUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                // The response is cast to String before parsing, so a non-string response fails at
                // this cast.
                parseResponse((String) response);
            }

            public void parseResponse(String response) {
                // Only a reply JsonUtils reports as OK is parsed. Otherwise the server message
                // code is mapped to readable text by ErrorMessages and shown with the error view.
                if (JsonUtils.isStatusOk(response)) {
                    OrderDetails orderDetails = new Gson().fromJson(response, OrderDetails.class);
                    showOrderDetails(orderDetails);
                    // With null data, showOrderDetails has already shown the empty view, so
                    // content is shown only when data exists. Either way the layout stops acting
                    // as a retry button.
                    if (data != null) {
                        loadingLayout.showContent();
                    }
                    loadingLayout.setClickable(false);
                } else {
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    String errorCode = JsonUtils.getMessage(response);
                    ToastUtil.showToast(context2, ErrorMessages.getErrorMessage(errorCode));
                }
            }

            @Override
            public boolean onBefore(Request request,Context mContext) {
                boolean isConnected = NetworkUtils.isNetworkAvailable(context2);
                if (!isConnected) {
                    ToastUtil.showToast(context2, "网络连接失败，请检查一下网络设置");
                }
                return isConnected;
            }

            @Override
            public void onError(Request request, Exception e) {
                // On failure the error view is shown and made clickable, so tapping it retries.
                ToastUtil.showToast(context2, "系统繁忙，请稍后再试");
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }
        }, "order_details_request",context2);
    }

    /**
     * 显示订单详情
     */
    private void showOrderDetails(OrderDetails orderDetails) {
        // data is assigned before the null check, so an empty reply also clears the number used by
        // the contact button.
        data = orderDetails.data;
        if (data == null) {
            loadingLayout.showEmpty();
        } else {
            orderSnText.setText(orderSn);
            // 启运地和到达地
            findViewById(R.id.consignorDistrictText).setVisibility(View.INVISIBLE);
            findViewById(R.id.consigeeDistrictText).setVisibility(View.INVISIBLE);
            // Each short address is read as "city,address"; for example "Hangzhou,Xihu Road" puts
            // "Hangzhou" in the city view and "Xihu Road" in the address view.
            String[] consignorCityAddress = data.consignor_address_short.split(",");
            String[] consigneeCityAddress = data.consignee_address_short.split(",");
            consignorCityText.setText(consignorCityAddress[0]);
            consignorAddressText.setText(consignorCityAddress[1]);
            consigneeCityText.setText(consigneeCityAddress[0]);
            consigneeAddressText.setText(consigneeCityAddress[1]);
            // 订单报价
            quoteText.setText(data.order_quote);
            placeholderText.setText("");
            // Builds one line of goods description, weight and volume, separated by four spaces.
            // Weight and volume go through formatDecimal with 4 and carry the units 吨 and 方.
            goodsInfoText.setText(data.goods_attr_desc + "    " + NumberFormatUtils.formatDecimal(data.weight, 4) + "吨    "
                    + NumberFormatUtils.formatDecimal(data.volume, 4) + "方");
            deliveryDateText.setText(DateUtils.formatDateTime(data.goods_delivery_date));
            arrivalDateText.setText(DateUtils.formatDateTime(data.goods_arrival_date));
            cartText.setText(data.cart);
            // 司机出价和合伙人联系方式
            driverQuoteText.setText("￥" + data.driver_quote);
            brokerNameText.setText(data.broker_name);
            brokerTelText.setText(data.broker_tel);

            // 货物图片
            if (data.goods_image != null && data.goods_image.size() > 0) {
                imageUrls = new ArrayList<String>();
                for (int i = 0; i < data.goods_image.size(); i++) {
                    imageUrls.add(data.goods_image.get(i));
                }
                imageAdapter = new OrderDetailsImageAdapter(this);
                imageGrid.setAdapter(imageAdapter);
                // 点击图片放大
                imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(OrderDetailsActivity.this, ImageGalleryActivity.class);
                        intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
                        // The tapped position is passed on so the gallery can open at that photo.
                        intent.putExtra("position", position);
                        intent.putExtra("head_title", "货物照片");
                        startActivity(intent);
                    }
                });
            } else {
                // With no photos, both the section header and the grid are hidden.
                imageSection.setVisibility(View.GONE);
                imageGrid.setVisibility(View.GONE);
            }
            // 合伙人评价
            ratingBar.setRating(Float.parseFloat(data.broker_comprehensive_assess));

            // Each flag is true only when its string parses to 1; for example include_tax "1"
            // gives true and "0" gives false.
            boolean includeTax = Integer.parseInt(data.include_tax) == 1;
            boolean needCarry = Integer.parseInt(data.need_carry) == 1;
            boolean needInsurance = Integer.parseInt(data.need_insurance) == 1;
            // HtmlUtils adds icon markup for the three flags to the remark. Html.fromHtml renders
            // it with an image getter from HtmlUtils and no custom tag handler.
            Spanned spanned = Html.fromHtml(HtmlUtils.appendIcons(
                    data.remark, includeTax, needCarry, needInsurance),
                    HtmlUtils.createImageGetter(context2), null);
            remarkText.setText(spanned);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request tagged "order_details_request" in requestDetails.
        HttpClient.cancel("order_details_request");
    }
}
