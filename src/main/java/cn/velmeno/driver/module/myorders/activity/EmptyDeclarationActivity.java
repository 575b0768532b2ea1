/*
 * Shows read-only order details with a status line set by the "etype" intent extra, plus buttons
 * to call the consignor, the consignee or customer service. loadDeclarationDetails posts the
 * detail request. Its callback parses the JSON into OrderDetails, and showDetails either fills the
 * views or, when the response has no data, switches LoadingLayout to its empty state. After a
 * failed request the loading layout becomes a tap-to-retry surface. orderData stays null until a
 * load succeeds, which the call buttons check.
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
import cn.velmeno.driver.model.OrderDetails;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MyGridView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmptyDeclarationActivity extends BaseActivity implements View.OnClickListener {

    LoadingLayout loadingLayout;
    private Button retryButton;
    private int declarationType; // 1 = 放空理赔, 其它 = 拒签
    private String orderSn;
    private TextView statusText;
    private OrderDetails.Data orderData;

    /**
     * Right-hand title slot; initView hides it, and no action is attached to it here.
     */
    private TextView hiddenTitleText;

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_empty_deceleration);
    }

    private TextView orderSnText;
    private TextView consignorAddressText;
    private TextView consignorNameText;
    private TextView consignorTelText;
    private Button callConsignorButton;

    private TextView consigneeAddressText;
    private TextView consigneeNameText;
    private TextView consigneeTelText;
    private Button callConsigneeButton;
    private MyGridView goodsGrid;
    private EmptyDeclarationAdapter goodsAdapter;

    private Button contactServiceButton;

    private TextView consignorCityText;
    private TextView consignorDistrictText;
    private TextView consigneeCityText;
    private TextView consigneeDistrictText;
    private TextView quoteText;
    private TextView placeholderText;
    private TextView goodsDescText;
    private TextView deliveryDateText;
    private TextView arrivalDateText;
    private TextView cartText;
    private TextView remarkText;
    /**
     * Copy of the order's image list, filled in showDetails and passed to the gallery when a grid
     * cell is tapped.
     */
    List<String> goodsImages;

    @Override
    protected void initListener() {

        orderSnText = (TextView) findViewById(R.id.tv_declaration_order_sn);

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

        goodsGrid = (MyGridView) findViewById(R.id.gv_declaration_goods_image);

        // The layout's sign button is reused as the customer-service button; onClick still matches
        // it by the btn_id_sign id.
        contactServiceButton = (Button) findViewById(R.id.btn_id_sign);
        contactServiceButton.setText("联系客服");
        contactServiceButton.setOnClickListener(this);

        consignorCityText = (TextView) findViewById(R.id.tv_consignor_city);
        consignorDistrictText = (TextView) findViewById(R.id.tv_consignor_district);
        consigneeCityText = (TextView) findViewById(R.id.tv_consignee_city);
        consigneeDistrictText = (TextView) findViewById(R.id.tv_consignee_district);
        quoteText = (TextView) findViewById(R.id.tv_order_quote);
        placeholderText = (TextView) findViewById(R.id.tv_order_place_holder);
        goodsDescText = (TextView) findViewById(R.id.tv_goods_desc);
        deliveryDateText = (TextView) findViewById(R.id.tv_delivery_date);
        arrivalDateText = (TextView) findViewById(R.id.tv_arrival_date);

        cartText = (TextView) findViewById(R.id.tv_cart);
        remarkText = (TextView) findViewById(R.id.tv_remark);

        statusText = (TextView) findViewById(R.id.tv_order_status);

        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        retryButton = (Button) findViewById(R.id.btn_retry);

        // Both the retry button and the layout return to the loading state and resend the request.
        // The layout's tap only works while it is clickable, which is true after an error and
        // false after a success.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadDeclarationDetails();
            }
        });
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadDeclarationDetails();
            }
        });
    }

    @Override
    protected void initData() {
        // The order number is read before the request because the request parameters include it.
        orderSn = getIntent().getStringExtra("order_sn");
        loadingLayout.showLoading();
        loadDeclarationDetails();
        // A missing "etype" extra defaults to 1, which gives "放空理赔中"; any other value, such as 2,
        // gives "拒签处理中".
        declarationType = getIntent().getIntExtra("etype", 1);
        if (declarationType == 1) {
            statusText.setText("放空理赔中");
        }else {
            statusText.setText("拒签处理中");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_id_sign:
                // Customer service is dialed directly here, with no profile-completion check.
                String number = getResources().getString(R.string.customer_service_tel);
                PhoneDialer.call(context, number);
                break;
            case R.id.btn_call_consignor:
                // Before a successful load orderData is null and the tap does nothing.
                if (orderData != null) {
                    PhoneDialer.call(context, orderData.consignor_tel);
                }
                break;
            case R.id.btn_call_consignee:
                if (orderData != null) {
                    PhoneDialer.call(context, orderData.consignee_tel);
                }
                break;
            default:
                break;
        }
    }

    private TextView titleText;
    private Button backButton;
    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.tv_id_title_text);
        backButton = (Button) findViewById(R.id.btn_id_back);
        hiddenTitleText = (TextView) findViewById(R.id.tv_id_right_text);
        // GONE removes the slot from the layout entirely instead of just hiding it.
        hiddenTitleText.setVisibility(View.GONE);
        titleText.setText(R.string.title_order_details);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the detail request by the same tag it was posted with in loadDeclarationDetails.
        HttpClient.cancel("empty_declareation_request");
    }

    /**
     * Posts the order-detail request under the tag "empty_declareation_request". form_token and
     * time come from two separate currentTimeMillis calls and can differ by a millisecond; sign
     * and token are read from stored preferences.
     */
    final void loadDeclarationDetails() {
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
                // Shows the error state and makes the layout clickable, so tapping it sends the
                // request again.
                ToastUtil.showToast(EmptyDeclarationActivity.this.context, "系统繁忙，请稍后再试");
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(EmptyDeclarationActivity.this.context);
                if (!networkAvailable) {
                    ToastUtil.showToast(EmptyDeclarationActivity.this.context, "网络连接失败，请检查一下网络设置");
                }
                return networkAvailable;
            }

            // showContent runs before showDetails, so showDetails can still switch to the empty
            // state when data is missing. With a non-OK status the mapped server message is shown
            // in a toast and the content state is shown with the views unchanged; clickability is
            // left as it was.
            public void handleResponse(String response) {
                if (JsonUtils.isStatusOk(response)) {
                    Gson gson = new Gson();
                    OrderDetails details = gson.fromJson(response, OrderDetails.class);
                    loadingLayout.showContent();
                    showDetails(details);
                    loadingLayout.setClickable(false);
                } else {
                    String messageKey = JsonUtils.getMessage(response);
                    String message = ErrorMessages.getErrorMessage(messageKey);
                    ToastUtil.showToast(EmptyDeclarationActivity.this.context, message);
                    loadingLayout.showContent();
                }
            }

        }, "empty_declareation_request", context);
    }

    private void showDetails(OrderDetails details) {
        orderData = details.data;
        // A response with a null data field shows LoadingLayout's empty state instead of the
        // details.
        if (orderData != null) {
            orderSnText.setText(orderSn);

            // INVISIBLE hides both status hints but keeps the space they take up.
            findViewById(R.id.lay_status_hint_delivering).setVisibility(View.INVISIBLE);
            findViewById(R.id.lay_status_hint_waiting).setVisibility(View.INVISIBLE);

            consignorAddressText.setText(orderData.consignor_address);//发货人地址
            consignorNameText.setText(orderData.consignor_name); //发货人姓名
            consignorTelText.setText(orderData.consignor_tel); //发货人电话

            consigneeAddressText.setText(orderData.consignee_address);//收货人地址
            consigneeNameText.setText(orderData.consignee_name); //收货人姓名
            consigneeTelText.setText(orderData.consignee_tel); //收货人电话

            // The short addresses hold the city first and the district second, separated by a
            // comma: "CityA,DistrictB" becomes [CityA, DistrictB], and these fill the city and
            // district views in that order.
            String[] consignoraddress = orderData.consignor_address_short.split(","); //发货人地址
            String[] consignee_address = orderData.consignee_address_short.split(",");
            consignorCityText.setText(consignoraddress[0]); //发货市
            consignorDistrictText.setText(consignoraddress[1]); //发货区

            consigneeCityText.setText(consignee_address[0]); //收货市
            consigneeDistrictText.setText(consignee_address[1]); //收货区

            quoteText.setText(orderData.order_quote); //订单报价

            placeholderText.setText("");

            // Only the goods attribute text is shown here, without weight or volume.
            goodsDescText.setText(orderData.goods_attr_desc);//货物信息

            deliveryDateText.setText(DateUtils.formatDateTime(orderData.goods_delivery_date));
            arrivalDateText.setText(DateUtils.formatDateTime(orderData.goods_arrival_date));
            cartText.setText(orderData.cart);

            // The grid and its tap handler are set up only when an image list is present; with a
            // null list the grid keeps its previous adapter.
            if (orderData.goods_image != null) {
                goodsImages = new ArrayList<>();
                for (int i = 0; i< orderData.goods_image.size(); i++) {
                    goodsImages.add(orderData.goods_image.get(i));
                }
                goodsAdapter = new EmptyDeclarationAdapter(EmptyDeclarationActivity.this);
                goodsGrid.setAdapter(goodsAdapter);

                goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The tapped position is passed so the gallery opens at that image; the
                        // cast holds because goodsImages is always created as an ArrayList.
                        Intent intent = new Intent(EmptyDeclarationActivity.this, ImageGalleryActivity.class);
                        intent.putStringArrayListExtra("images", (ArrayList<String>) goodsImages);
                        intent.putExtra("position", position);
                        intent.putExtra("head_title", "货物照片");
                        startActivity(intent);
                    }
                });
            }
            // A flag is true only for the value "1"; "0" gives false. The flags decide which icons
            // HtmlUtils.appendIcons adds to the remark, and Html.fromHtml renders the result with
            // HtmlUtils' image getter so those images can be resolved.
            final boolean invoice = Integer.parseInt(orderData.include_tax) == 1;
            final boolean upstairs = Integer.parseInt(orderData.need_carry) == 1;
            final boolean insured = Integer.parseInt(orderData.need_insurance) == 1;
            String original = orderData.remark;
            String remark = HtmlUtils.appendIcons(original, invoice, upstairs, insured);
            Spanned spannedRemark = Html.fromHtml(remark, HtmlUtils.createImageGetter(context), null);
            remarkText.setText(spannedRemark);
        }else {
            loadingLayout.showEmpty();
        }
    }
}
