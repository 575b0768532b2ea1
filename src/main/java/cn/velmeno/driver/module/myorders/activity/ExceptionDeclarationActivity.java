/*
 * Shows one order under refusal or exception handling. It reads the order number and exception
 * type from the launching intent, posts a signed request for the order's details, and fills the
 * consignor, consignee, waybill, exception and goods-photo sections from the parsed reply.
 * initData must run after initListener, because it uses loadingLayout and statusText, which are
 * bound there. The loading layout moves between loading, content, empty and error states, and in
 * the error state both it and the retry button trigger the same reload. The call buttons read
 * phone numbers from the stored reply, and onDestroy cancels the request by the tag it was sent
 * under.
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
import cn.velmeno.driver.model.OrderDetails;
import cn.velmeno.driver.model.OrderDetails.Data;
import cn.velmeno.driver.module.common.ImageGalleryActivity;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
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
 * 异常申报页面
 * */
public class ExceptionDeclarationActivity extends BaseActivity implements View.OnClickListener {
    private TextView orderSnText;

    //发货人信息区
    private TextView consignorAddress;
    private TextView consignorName;
    private TextView consignorTel;
    private Button callConsignorButton;
    //收货人信息区
    private TextView consigneeAddress;
    private TextView consigneeName;
    private TextView consigneeTel;
    private Button callConsigneeButton;

    //底部信息区
    //货物照片区
    private MyGridView gridView;
    //查看申告详情按钮
    private Button declareButton;

    //运单信息区
    private TextView consignorCity;
    private TextView consignorDistrict;
    private TextView consigneeCity;
    private TextView consigneeDistrict;
    private TextView orderQuote;
    private TextView emptyText;
    private TextView goodsDesc;
    private TextView deliveryDate;
    private TextView arrivalDate;
    private TextView cartText;
    private TextView remarkText;
    //异常信息
    private TextView exceptionAddress;
    private TextView exceptionTime;
    private TextView statusText;

    private LoadingLayout loadingLayout;
    private Button retryButton;
    /**
     * Data part of the last parsed reply. It is null until a reply is bound, or when the reply
     * carries no data.
     */
    private Data orderData;
    private String orderSn;
    /**
     * 2 means exception and any other value means refusal. It is passed on unchanged to the
     * declaration details screen.
     */
    private int exceptionType;
    private TextView contactLabel;
    private Button contactButton;
    private TextView contactText;
    private ExceptionImageAdapter goodsAdapter;
    /**
     * Photo URLs copied out of the reply. It is always assigned an ArrayList, which the gallery
     * click handler relies on when it casts the list.
     */
    List<String> imageUrls;

    @Override
    protected void parseIntent(Bundle bundle) {
        // Only inflates the layout. The bundle is not read here, because the intent extras are
        // read in initData instead.
        setContentView(R.layout.activity_exception_declaration_details);
    }

    @Override
    protected void initListener() {
        orderSnText = (TextView)findViewById(R.id.order_details_no);
        consignorAddress = (TextView)findViewById(R.id.text_send_address);
        consignorName = (TextView)findViewById(R.id.text_send_name);
        consignorTel = (TextView)findViewById(R.id.text_send_telephone);
        callConsignorButton = (Button)findViewById(R.id.call_to_consignor);
        consigneeAddress = (TextView)findViewById(R.id.text_receive_address);
        consigneeName = (TextView)findViewById(R.id.text_receive_name);
        consigneeTel = (TextView)findViewById(R.id.text_receive_telephone);
        callConsigneeButton = (Button)findViewById(R.id.call_to_consignee);
        //绑定拨打电话监听事件
        callConsignorButton.setOnClickListener(this);
        callConsigneeButton.setOnClickListener(this);

        //图片区
        gridView = (MyGridView)findViewById(R.id.image_column);

        //底部信息区
        declareButton = (Button)findViewById(R.id.button_action_at_bottom);
        declareButton.setText("查看申告");
        declareButton.setOnClickListener(this);

        //运单信息区 (发货地，发货人 收货地，收货人)
        consignorCity = (TextView)findViewById(R.id.text_order_sender_city);
        consignorDistrict = (TextView)findViewById(R.id.text_order_sender_area);
        consigneeCity = (TextView)findViewById(R.id.text_order_receiver_city);
        consigneeDistrict=(TextView)findViewById(R.id.text_order_receiver_area);

        orderQuote = (TextView)findViewById(R.id.text_order_quote);
        emptyText = (TextView)findViewById(R.id.empty_text);
        goodsDesc = (TextView)findViewById(R.id.text_order_goods_desc);
        deliveryDate = (TextView)findViewById(R.id.text_delivery_date);
        arrivalDate = (TextView)findViewById(R.id.text_arrival_date);
        cartText = (TextView)findViewById(R.id.text_order_cart);
        remarkText=(TextView)findViewById(R.id.text_order_desc);
        exceptionAddress = (TextView)findViewById(R.id.text_exception_content);
        exceptionTime = (TextView)findViewById(R.id.text_waybill_exception_datetime);
        statusText = (TextView)findViewById(R.id.status_text_header_right);
        loadingLayout = (LoadingLayout)findViewById(R.id.loading_layout);
        retryButton = (Button)findViewById(R.id.retry_button);

        // Retry and a tap on the loading layout both show the spinner again and refetch. The
        // layout tap only has an effect while the layout is clickable, and that is switched on
        // only by the failure paths.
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
        orderSn = getIntent().getStringExtra("order_sn");
        // A missing extra gives 1, so with no etype the header shows the refusal status text. Only
        // the value 2 selects the exception text.
        exceptionType = getIntent().getIntExtra("etype", 1); //默认为1（拒签），2是异常
        // The fetch starts before the header text is set, because that text depends only on
        // exceptionType and not on the reply.
        loadingLayout.showLoading();
        loadOrderDetails();

        if(exceptionType == 2) {
            statusText.setText("异常处理中");
        } else {
            statusText.setText("拒签处理中");
        }
    }

    @Override
    public void onClick(View v) {
        // One intent is built for every click, but only the declaration button uses it. The two
        // call buttons read orderData, so they depend on a reply having been bound.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.button_action_at_bottom:
                intent.putExtra("order_sn", orderSn);    //将订单号传递过去
                intent.putExtra("etype", exceptionType);
                intent.setClass(context, ProblemsReportDetailsActivity.class);
                startActivity(intent);
                break;
            case R.id.call_to_consignor:
                PhoneDialer.call(context, orderData.consignor_tel);
                break;
            case R.id.call_to_consignee:
                PhoneDialer.call(context, orderData.consignee_tel);
                break;
        }
    }

    final void loadOrderDetails() {
        Map<String, String> params = new HashMap<String, String>();
        // form_token and time are each read from the clock separately. sign and token come from
        // stored preferences and default to empty strings.
        params.put("form_token", String.valueOf(System.currentTimeMillis()));
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("order_sn", orderSn);
        params.put("sign", AppPreferences.getInstance().getString("sign",""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));

        // The tag passed last is the same one onDestroy cancels by, which ties the request to this
        // screen's lifetime.
        HttpClient.post(ApiUrls.getOrderDetailUrl, params, new ResultCallback() {

            @Override
            public void onResponse(Object response) {
                handleResponse((String)response);
            }

            // This is not an override. onResponse funnels here after a cast, so the reply is
            // expected to be a String.
            public void handleResponse(String response) {
                if(JsonUtils.isStatusOk(response)) {

                    OrderDetails orderDetails = new Gson().fromJson(response, OrderDetails.class);
                    bindOrderDetails(orderDetails);

                    // bindOrderDetails has already shown the empty state when data is null, so the
                    // content view is shown only for a real order.
                    if(orderData != null) {
                        loadingLayout.showContent(); // 成功隐藏加载动画，视图显示出来
                    }

                    // Switches off layout taps after any ok reply, so the content or empty view
                    // does not start reloads.
                    loadingLayout.setClickable(false);

                } else {
                    // On a non-ok status a toast is shown and the loading layout switches to its
                    // tappable error state.
                    String message = JsonUtils.getMessage(response);
                    ToastUtil.showToast(context, ErrorMessages.getErrorMessage(message));
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // Transport failure leads to the same tappable error state as a non-ok status, but
                // with a generic busy message.
                ToastUtil.showToast(context, "系统繁忙，请稍后再试");
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            @Override
            public boolean onBefore(Request request, Context context) {
                // 如果用户无法使用网络，则直接返回错误信息
                boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(ExceptionDeclarationActivity.this.context);
                if(!isNetworkAvailable) {
                    ToastUtil.showToast(ExceptionDeclarationActivity.this.context, "网络连接失败，请检查一下网络设置");
                }

                // The flag reports network availability, and the toast appears only when the
                // network is down.
                return isNetworkAvailable;
            }
        }, "order_in_transportation_request", context);
    }

    private void bindOrderDetails(OrderDetails orderDetails) {
        // Stored before the null check, so the success branch and the call buttons see the same
        // value.
        orderData = orderDetails.data;
        if(orderData == null) {
            loadingLayout.showEmpty();
            return;
        }

        orderSnText.setText(orderSn);

        // The order number is still written into its view even though its row is hidden. INVISIBLE
        // keeps the two rows' space in the layout, unlike GONE.
        findViewById(R.id.order_details_no_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.order_details_total_freight_layout).setVisibility(View.INVISIBLE);

        consignorAddress.setText(orderData.consignor_address);
        consignorName.setText(orderData.consignor_name);
        consignorTel.setText(orderData.consignor_tel);
        consigneeAddress.setText(orderData.consignee_address);
        consigneeName.setText(orderData.consignee_name);
        consigneeTel.setText(orderData.consignee_tel);

        // Each short address must hold at least two comma-separated parts. For example,
        // "CityA,DistrictB" puts CityA in the city view and DistrictB in the district view.
        String[] consignors = orderData.consignor_address_short.split(",");
        String[] consignees = orderData.consignee_address_short.split(",");
        consignorCity.setText(consignors[0]);
        consignorDistrict.setText(consignors[1]);
        consigneeCity.setText(consignees[0]);
        consigneeDistrict.setText(consignees[1]);

        orderQuote.setText(orderData.order_quote);
        emptyText.setText("");
        goodsDesc.setText(orderData.goods_attr_desc + "    " + NumberFormatUtils.formatDecimal(orderData.weight, 4)
                + "吨    " + NumberFormatUtils.formatDecimal(orderData.volume, 4) + "方");
        deliveryDate.setText(DateUtils.formatDateTime(orderData.goods_delivery_date));
        arrivalDate.setText(DateUtils.formatDateTime(orderData.goods_arrival_date));

        cartText.setText(orderData.cart);

        //异常地址为空时，显示无详细地址
        String exAddressStr = orderData.exception.address;
        // Both an empty string and the literal text "null" count as no address, so either one
        // shows the placeholder.
        if("".equals(exAddressStr) || "null".equals(exAddressStr)) {
            exAddressStr = "暂无详细地址";
        }
        exceptionAddress.setText(exAddressStr);
        // Requires the exception object in the reply to be present, since both its address and its
        // create_time are read.
        exceptionTime.setText(DateUtils.formatDateTime(orderData.exception.create_time));

        //添加显示的图片
        if(orderData.goods_image != null && orderData.goods_image.size() > 0) {
            // Copied into a fresh ArrayList so the click handler can pass it as a string array
            // list extra. The adapter and click handler are set only when at least one photo
            // exists, so an empty or missing list leaves the grid untouched.
            imageUrls = new ArrayList<>();
            for (int i = 0; i < orderData.goods_image.size(); i++) {
                imageUrls.add(orderData.goods_image.get(i));
            }

            goodsAdapter = new ExceptionImageAdapter(this);
            gridView.setAdapter(goodsAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(ExceptionDeclarationActivity.this, ImageGalleryActivity.class);
                    // The gallery gets the whole list plus the tapped index, so it can open at
                    // that photo.
                    intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
                    intent.putExtra("position", position);
                    intent.putExtra("head_title", "货物照片");
                    startActivity(intent);
                }
            });
        }

        // Each flag is parsed from a numeric string, and only the value 1 turns it on. For
        // example, "0" or "2" leave it off, while a non-numeric string makes parseInt throw.
        boolean needTax = Integer.parseInt(orderData.include_tax) == 1;
        boolean needCarry = Integer.parseInt(orderData.need_carry) == 1;
        boolean needInsurance = Integer.parseInt(orderData.need_insurance) == 1;

        //货物描述
        Spanned remarkSpanned = Html.fromHtml(HtmlUtils.appendIcons(orderData.remark, needTax, needCarry, needInsurance),
                HtmlUtils.createImageGetter(context), null);
        remarkText.setText(remarkSpanned);
    }

    @Override
    protected void initView() {
        contactLabel = (TextView)findViewById(R.id.contact_layout_lable);
        contactButton = (Button)findViewById(R.id.contact_button);
        contactText = (TextView)findViewById(R.id.contact_number_text_view);
        // The contact row is reused here: its button closes this screen and its text dials the
        // customer-service number.
        contactText.setText("联系客服");
        contactLabel.setText(R.string.exception_text_lable);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number comes from string resources rather than from the order reply, so it
                // is the same for every order.
                String contactNumber = getResources().getString(R.string.contact_number);
                PhoneDialer.call(context, contactNumber);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels any request sent under the tag used in loadOrderDetails, before the activity is
        // torn down.
        HttpClient.cancel("order_in_transportation_request");
        super.onDestroy();
    }
}
