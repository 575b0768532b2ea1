/*
 * Shows the details of one finished order, read from the server by order number, and switches its
 * layout by three intent flags for a completed, failed or expired order. initData reads the extras
 * and starts requestSignedOrder, which posts to the order-detail URL and hands a parsed
 * OrderDetails to bindOrderDetails to fill the views. loadingLayout is shared state: it shows
 * loading, then content, empty or error, and it stays clickable after an error so a tap asks
 * again. The receipt button runs requestReceiptImages, which fetches receipt photo URLs and opens
 * ImageGalleryActivity with them; onDestroy cancels both requests by their tags.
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.CheckReceipt;
import cn.velmeno.driver.model.OrderDetails;
import cn.velmeno.driver.module.common.ImageGalleryActivity;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.MyGridView;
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

public class SignedOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set by initListener and used by both request callbacks to show loading, content, empty or
     * error states.
     */
    LoadingLayout loadingLayout;
    /**
     * Created only in requestReceiptImages' onBefore when the network is up, so it can be null
     * when the response or error arrives.
     */
    AlertDialog progressDialog;

    /**
     * URL lists copied from the server data and passed to ImageGalleryActivity as an ArrayList
     * extra.
     */
    List<String> goodsImages;
    List<String> receiptImages;

    private TextView orderSnView;
    private TextView timeView;
    private TextView statusView;
    private TextView titleView;
    private Button signButton;

    private TextView consignorAddressView;
    private TextView consignorNameView;
    private TextView consignorTelView;
    private TextView consigneeAddressView;
    private TextView consigneeNameView;
    private TextView consigneeTelView;

    private RatingBar ratingBar;
    private TextView scoreView;
    private TextView assessView;

    private TextView fromAddress1View;
    private TextView fromAddress2View;
    private TextView toAddress1View;
    private TextView toAddress2View;
    private TextView orderQuoteView;
    private TextView blankView;
    private TextView goodsInfoView;
    private TextView deliveryDateView;
    private TextView arrivalDateView;
    private TextView cartView;
    private TextView remarkView;
    private MyGridView imageGridView;
    private View imageHeaderView;
    private View goodsImageLabelView;

    /**
     * The order number from the intent; it is sent with both requests and shown as text on the
     * page.
     */
    private String orderSn;
    /**
     * Each flag selects a block in bindOrderDetails. The flags are applied in the order complete,
     * failure, out-of-date, so a later one overrides visibility set by an earlier one.
     */
    private boolean completeOrder;
    private boolean failureOrder;
    private boolean outOfDateOrder;

    /**
     * Null until a response is parsed. It stays null if the response carries no data, and
     * handleSignedOrder checks this before it shows the content.
     */
    private OrderDetails.Data orderData;

    private SignedOrderImageAdapter imageAdapter;

    private LinearLayout completeLayout;
    private RelativeLayout assessLayout;
    private RelativeLayout failureLayout;
    private TextView quoteView;
    private TextView emptyTitleView;
    private Button backButton;
    private TextView hiddenView;
    private Button retryButton;

    /**
     * Only inflates the layout, so every findViewById in the later init methods depends on this
     * running first.
     */
    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_signed_details);
    }

    /**
     * Despite its name, this looks up almost every view and sets the listeners. initData uses
     * loadingLayout and the other views found here, so this has to run before it.
     */
    @Override
    protected void initListener() {
        orderSnView = (TextView) findViewById(R.id.tv_order_sn);
        timeView = (TextView) findViewById(R.id.tv_signed_time);
        statusView = (TextView) findViewById(R.id.tv_order_status);
        titleView = (TextView) findViewById(R.id.tv_title);
        signButton = (Button) findViewById(R.id.btn_review_receipt_image);
        consignorAddressView = (TextView) findViewById(R.id.tv_consignor_address);
        consignorNameView = (TextView) findViewById(R.id.tv_consignor_name);
        consignorTelView = (TextView) findViewById(R.id.tv_consignor_tel);
        consigneeAddressView = (TextView) findViewById(R.id.tv_consignee_address);
        consigneeNameView = (TextView) findViewById(R.id.tv_consignee_name);
        consigneeTelView = (TextView) findViewById(R.id.tv_consignee_tel);
        ratingBar = (RatingBar) findViewById(R.id.rb_assess);
        scoreView = (TextView) findViewById(R.id.tv_assess_score);
        assessView = (TextView) findViewById(R.id.tv_assess_text);
        fromAddress1View = (TextView) findViewById(R.id.tv_from_address1);
        fromAddress2View = (TextView) findViewById(R.id.tv_from_address2);
        toAddress1View = (TextView) findViewById(R.id.tv_to_address1);
        toAddress2View = (TextView) findViewById(R.id.tv_to_address2);
        orderQuoteView = (TextView) findViewById(R.id.tv_quote);
        blankView = (TextView) findViewById(R.id.tv_blank);
        goodsInfoView = (TextView) findViewById(R.id.tv_goods_info);
        deliveryDateView = (TextView) findViewById(R.id.tv_delivery_date);
        arrivalDateView = (TextView) findViewById(R.id.tv_arrival_date);
        cartView = (TextView) findViewById(R.id.tv_cart);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        imageGridView = (MyGridView) findViewById(R.id.gv_goods_image);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        assessLayout = (RelativeLayout) findViewById(R.id.layout_assess);
        completeLayout = (LinearLayout) findViewById(R.id.layout_complete);
        failureLayout = (RelativeLayout) findViewById(R.id.layout_failure);
        quoteView = (TextView) findViewById(R.id.tv_failure_quote);

        // Routed to this activity's onClick, which switches on the view id.
        signButton.setOnClickListener(this);
        goodsImageLabelView = findViewById(R.id.tv_goods_image);
        imageHeaderView = findViewById(R.id.layout_top_label);

        retryButton = (Button) findViewById(R.id.btn_retry);
        // Retry shows the loading state again before it re-requests, so the error view is replaced
        // while the request is in flight.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                requestSignedOrder();
            }
        });

        // Setting a click listener makes the layout clickable. The response handlers turn that off
        // after a success and on after an error, so a tap only retries in a failed state.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                requestSignedOrder();
            }
        });
    }

    /**
     * Reads the order number and the three mode flags. An extra that is absent gives null for the
     * number and false for each flag.
     */
    @Override
    protected void initData() {
        orderSn = getIntent().getStringExtra("order_sn");
        completeOrder = getIntent().getBooleanExtra("is_complete_order", false);
        failureOrder = getIntent().getBooleanExtra("is_failure_order", false);
        outOfDateOrder = getIntent().getBooleanExtra("is_out_of_date_order", false);

        // The first load. Its outcome is decided in requestSignedOrder's callbacks.
        loadingLayout.showLoading();
        requestSignedOrder();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_review_receipt_image:
                requestReceiptImages();
                break;
        }
    }

    /**
     * Fetches receipt photo URLs for this order and opens them in the gallery. A failure or an
     * empty result only shows a toast.
     */
    private void requestReceiptImages() {
        Map<String, String> params = new HashMap<String, String>();
        // Both form_token and time are the current time in milliseconds as decimal strings; sign
        // and token come from stored preferences, with "" if they are missing.
        params.put("form_token", "" + System.currentTimeMillis());
        params.put("time", "" + System.currentTimeMillis());
        params.put("order_sn", orderSn);
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));

        // The tag "receipt_images_request" is the key onDestroy uses to cancel this call.
        HttpClient.post(ApiUrls.checkReceiptUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleReceiptImages((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // The dialog exists only if onBefore saw a connection, hence the null check before
                // dismissing it.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ToastUtil.showToast(context2, "系统繁忙，请稍后再试");
            }

            // Dismisses the progress dialog first, then takes one of three outcomes: a status that
            // is not OK shows the server's message mapped through ErrorMessages, a null or empty
            // data list or a parse exception shows a no-receipt toast, and otherwise the gallery
            // opens.
            public void handleReceiptImages(String response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (JsonUtils.isStatusOk(response)) {
                    Gson gson = new Gson();
                    try {
                        CheckReceipt checkReceipt = gson.fromJson(response, CheckReceipt.class);
                        if (checkReceipt.data != null && checkReceipt.data.size() > 0) {
                            // The list is rebuilt on each call, so a second tap does not add to
                            // the URLs from an earlier one.
                            receiptImages = new ArrayList<String>();
                            for (int i=0; i<checkReceipt.data.size(); i++) {
                                receiptImages.add(checkReceipt.data.get(i));
                            }
                            Intent intent = new Intent(SignedOrderActivity.this, ImageGalleryActivity.class);
                            // The cast holds because receiptImages was just created as an
                            // ArrayList.
                            intent.putStringArrayListExtra("images", (ArrayList<String>) receiptImages);
                            intent.putExtra("head_title", "回单照片");
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast(context2, "无回单照片！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context2, "无回单照片！");
                    }
                } else {
                    String message = JsonUtils.getMessage(response);
                    ToastUtil.showToast(context2, ErrorMessages.getErrorMessage(message));
                }
            }

            // Shows a cancelable progress dialog only when the network is available, otherwise a
            // toast. The boolean result reports connectivity to HttpClient.
            @Override
            public boolean onBefore(Request request, Context context) {
                boolean networkConnected = NetworkUtils.isNetworkAvailable(context2);
                if (networkConnected) {
                    progressDialog = new MessageDialog(SignedOrderActivity.this, "读取回单照片中");
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.show();
                } else {
                    ToastUtil.showToast(context2, "网络连接失败，请检查一下网络设置");
                }
                return networkConnected;
            }
        }, "receipt_images_request", context2);
    }

    /**
     * Requests this order's details and drives loadingLayout from the result. It is called by
     * initData and by both retry listeners, which show loading themselves before calling it.
     */
    final void requestSignedOrder() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("form_token", "" + System.currentTimeMillis());
        params.put("time", "" + System.currentTimeMillis());
        params.put("order_sn", orderSn);
        params.put("order_type", "3");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));

        // The tag "signed_order_request" is the key onDestroy uses to cancel this call.
        HttpClient.post(ApiUrls.getOrderDetailUrl, params, new ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleSignedOrder((String) response);
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context2, "系统繁忙，请稍后再试");
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            // On an OK status the body is parsed and bound. Any exception during parsing or
            // binding shows a data-error toast and closes the activity; a status that is not OK
            // shows the mapped server message and the error state.
            public void handleSignedOrder(String response) {
                if (JsonUtils.isStatusOk(response)) {
                    Gson gson = new Gson();
                    try {
                        OrderDetails order = gson.fromJson(response, OrderDetails.class);
                        bindOrderDetails(order);

                        // If data was null, bindOrderDetails has already shown the empty state, so
                        // content is shown only when data is present.
                        if (orderData != null) {
                            loadingLayout.showContent();
                        }
                        // Turned off after a success so that tapping the loaded page does not
                        // start a new request.
                        loadingLayout.setClickable(false);
                    } catch (Exception e) {
                        ToastUtil.showToast(context2, "运单数据异常");
                        finish();
                    }
                } else {
                    String message = JsonUtils.getMessage(response);
                    ToastUtil.showToast(context2, ErrorMessages.getErrorMessage(message));
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                }
            }

            // There is no progress dialog here because loadingLayout already shows the loading
            // state; when offline only a toast is shown.
            @Override
            public boolean onBefore(Request request, Context context) {
                boolean networkConnected = NetworkUtils.isNetworkAvailable(context2);
                if (!networkConnected) {
                    ToastUtil.showToast(context2, "网络连接失败，请检查一下网络设置");
                }
                return networkConnected;
            }
        }, "signed_order_request", context2);
    }

    /**
     * Stores order.data in orderData and fills every view from it. It runs inside
     * handleSignedOrder's try, so a runtime exception thrown here, such as a bad number or a
     * missing field, ends in that catch and finishes the activity.
     */
    private void bindOrderDetails(OrderDetails order) {
        orderData = order.data;
        if (orderData == null) {
            loadingLayout.showEmpty();
        } else {
            orderSnView.setText(orderSn);
            // These two labels are hidden on every bind, whatever the mode flags are.
            findViewById(R.id.tv_start_time).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_arrival_time).setVisibility(View.INVISIBLE);

            // Completed mode shows the signing time, the receipt button and the rating. For
            // example, an assess.val of 4 becomes the string "4", parsed to 4.0f stars, with the
            // score text "4分".
            if (completeOrder) {
                timeView.setText(DateUtils.formatDateTime(orderData.complete_time));
                signButton.setVisibility(View.VISIBLE);
                assessLayout.setVisibility(View.VISIBLE);
                completeLayout.setVisibility(View.VISIBLE);
                ratingBar.setRating(Float.parseFloat("" + orderData.assess.val));
                scoreView.setText(orderData.assess.val + "分");
                assessView.setText(orderData.assess.content);
                failureLayout.setVisibility(View.GONE);
            }

            // Failure mode hides the time, receipt and rating parts and shows the driver's quote
            // with a currency sign in the failure layout.
            if (failureOrder) {
                titleView.setText("运单竞价失败");
                timeView.setVisibility(View.GONE);
                signButton.setVisibility(View.GONE);
                assessLayout.setVisibility(View.GONE);
                completeLayout.setVisibility(View.GONE);
                failureLayout.setVisibility(View.VISIBLE);
                quoteView.setText("￥" + orderData.driver_quote);
            }

            // Out-of-date mode shows the delivery date as its time. A null goods_delivery_date is
            // passed as "0", so formatDateTime gets a string and not null.
            if (outOfDateOrder) {
                signButton.setVisibility(View.GONE);
                assessLayout.setVisibility(View.GONE);
                completeLayout.setVisibility(View.GONE);
                titleView.setText("运单已于");
                timeView.setText(DateUtils.formatDateTime(orderData.goods_delivery_date == null ? "0" : orderData.goods_delivery_date));
                statusView.setVisibility(View.VISIBLE);
                failureLayout.setVisibility(View.GONE);
            }

            String[] from_addr = orderData.consignor_address_short.split(",");
            String[] to_addr = orderData.consignee_address_short.split(",");
            fromAddress1View.setText(from_addr[0]);
            fromAddress2View.setText(from_addr[1]);
            toAddress1View.setText(to_addr[0]);
            toAddress2View.setText(to_addr[1]);
            orderQuoteView.setText(orderData.order_quote);
            blankView.setText("");
            // Joins the goods description, the weight and the volume with four spaces between
            // them; both numbers go through formatDecimal with the argument 4.
            goodsInfoView.setText(orderData.goods_attr_desc + "    " + NumberFormatUtils.formatDecimal(orderData.weight, 4) + "吨    " + NumberFormatUtils.formatDecimal(orderData.volume,4) + "方");
            deliveryDateView.setText(DateUtils.formatDateTime(orderData.goods_delivery_date));
            arrivalDateView.setText(DateUtils.formatDateTime(orderData.goods_arrival_date));
            cartView.setText(orderData.cart);
            consignorAddressView.setText(orderData.consignor_address);
            consignorNameView.setText(orderData.consignor_name);
            consignorTelView.setText(orderData.consignor_tel);
            consigneeAddressView.setText(orderData.consignee_address);
            consigneeNameView.setText(orderData.consignee_name);
            consigneeTelView.setText(orderData.consignee_tel);

            // The grid is shown only for a non-empty image list; otherwise the grid and its label
            // are hidden.
            if (orderData.goods_image != null && orderData.goods_image.size() > 0) {
                goodsImages = new ArrayList<String>();
                for (int i=0; i<orderData.goods_image.size(); i++) {
                    goodsImages.add(orderData.goods_image.get(i));
                }
                imageAdapter = new SignedOrderImageAdapter(SignedOrderActivity.this);
                imageGridView.setAdapter(imageAdapter);
                // Opens the gallery on all goods images at the tapped position, so the viewer
                // starts on the tapped photo.
                imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(SignedOrderActivity.this, ImageGalleryActivity.class);
                        intent.putStringArrayListExtra("images", (ArrayList<String>) goodsImages);
                        intent.putExtra("position", position);
                        intent.putExtra("head_title", "货物照片");
                        startActivity(intent);
                    }
                });
            } else {
                goodsImageLabelView.setVisibility(View.GONE);
                imageGridView.setVisibility(View.GONE);
            }

            // Each flag is true only when the field parses to 1. A field that is null or not
            // numeric throws and reaches handleSignedOrder's catch.
            boolean includeTax = (Integer.parseInt(orderData.include_tax) == 1);
            boolean needCarry = (Integer.parseInt(orderData.need_carry) == 1);
            boolean needInsurance = (Integer.parseInt(orderData.need_insurance) == 1);
            // The remark is extended with icons for the three flags, then rendered as HTML whose
            // images are resolved by the image getter.
            String remarkHtml = HtmlUtils.appendIcons(orderData.remark, includeTax, needCarry, needInsurance);
            Spanned remarkSpanned = Html.fromHtml(remarkHtml, HtmlUtils.createImageGetter(context2), null);
            remarkView.setText(remarkSpanned);
        }
    }

    /**
     * Cancels both tagged requests so that their callbacks do not update this activity's views
     * after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpClient.cancel("signed_order_request");
        HttpClient.cancel("receipt_images_request");
    }

    /**
     * Sets up the header: hides the extra header view, sets the title text, and makes the back
     * button finish the activity.
     */
    @Override
    protected void initView() {
        emptyTitleView = (TextView) findViewById(R.id.tv_empty_title_view);
        backButton = (Button) findViewById(R.id.btn_empty_back);
        hiddenView = (TextView) findViewById(R.id.tv_empty_none_view);
        hiddenView.setVisibility(View.GONE);

        emptyTitleView.setText(R.string.order_details);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignedOrderActivity.this.finish();
            }
        });
    }
}
