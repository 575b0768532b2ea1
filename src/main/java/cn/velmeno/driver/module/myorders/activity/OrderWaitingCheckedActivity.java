/*
 * Shows an order that is waiting for the shipper's check. It also lets the driver call the broker
 * or customer service, or open the receipt photos. initData reads the order number from the intent
 * and posts the details request; its callback parses the JSON and passes it to showOrderDetails,
 * which sets orderData and fills the views. orderData is what the broker call button reads later.
 * The LoadingLayout moves between loading, content, error and empty states, and a tap on it or on
 * the retry button re-requests the details. Receipt photos are fetched on demand and handed to
 * ImageGalleryActivity, and both requests carry tags that onDestroy uses to cancel them.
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
import android.widget.RatingBar;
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
 * 待货主审核Activity
 *
 */
public class OrderWaitingCheckedActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Order number from the "order_sn" intent extra, read in initData and sent with both the
	 * details and the receipt requests.
	 */
	private String orderSn;
	private TextView priceUnitView;// 运价单位
	private TextView goodsInfoView;// 货物信息
	private TextView deliveryDateView;// 交货时间
	private TextView arrivalDateView;// 到货时间
	private TextView vehicleView;// 所需车型
	private TextView remarkView;// 更多要求
	private Button serviceButton;// 客服
	private Button backButton;// 返回
	private TextView tipView;// 提示
	private TextView viewReceiptView;// 查看回单
	private RatingBar brokerRatingBar;// 信用评价
	private Button callBrokerButton;// 拨打经纪人
	/**
	 * Null until a details response carrying data arrives. The broker call button does nothing
	 * while it is null, and the details callback only shows content once it is set.
	 */
	private OrderDetails.Data orderData;

	private TextView orderQuoteView;// 运费价格
	private OrderWaitingCheckedImageAdapter goodsImageAdapter;
	private MyGridView goodsImageGrid;// 货物照片
	private View goodsImageContainer;

	private TextView orderSnView;// 订单号
	private TextView brokerNameView;// 经纪人姓名

	private TextView brokerTelView;// 经纪人电话
	private TextView consignorCityView;// 起点市
	private TextView consignorDistrictView;// 起点区
	private TextView consignorAddressView;// 发货地址
	private TextView consignorNameView;// 发货联系人
	private TextView consignorTelView;// 发货联系人电话
	private TextView consigneeCityView;// 终点市
	private TextView consigneeDistrictView;// 终点区
	private TextView consigneeAddressView;// 收货地址
	private TextView consigneeNameView;// 收货联系人
	private TextView consigneeTelView;// 收货联系人电话

	LoadingLayout loadingLayout;
	private Button retryButton;

	@Override
	protected void parseIntent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_waiting_checked);
	}

	@Override
	protected void initListener() {
		// Views are bound here, and loadingLayout must be assigned before initData calls
		// showLoading on it.
		orderSnView = (TextView)findViewById(R.id.tv_order_sn);
		goodsImageGrid = (MyGridView)findViewById(R.id.grid_goods_image);
		brokerNameView = (TextView) findViewById(R.id.tv_broker_name);
		brokerRatingBar = (RatingBar) findViewById(R.id.rb_broker_credit_rating);
		brokerTelView = (TextView) findViewById(R.id.tv_broker_tel);
		consignorCityView = (TextView) findViewById(R.id.tv_consignor_city);
		consignorDistrictView = (TextView) findViewById(R.id.tv_consignor_district);
		consigneeCityView = (TextView) findViewById(R.id.tv_consignee_city);
		consigneeDistrictView = (TextView) findViewById(R.id.tv_consignee_district);
		orderQuoteView = (TextView) findViewById(R.id.tv_order_quote);
		priceUnitView = (TextView) findViewById(R.id.tv_price_unit);
		consignorAddressView = (TextView) findViewById(R.id.tv_consignor_address);
		consignorNameView = (TextView) findViewById(R.id.tv_consignor_name);
		consignorTelView = (TextView) findViewById(R.id.tv_consignor_tel);
		consigneeAddressView = (TextView) findViewById(R.id.tv_consignee_address);
		consigneeNameView = (TextView) findViewById(R.id.tv_consignee_name);
		consigneeTelView = (TextView) findViewById(R.id.tv_consignee_tel);
		goodsInfoView = (TextView) findViewById(R.id.tv_goods_info);
		deliveryDateView = (TextView) findViewById(R.id.tv_goods_delivery_date);
		arrivalDateView = (TextView) findViewById(R.id.tv_goods_arrival_date);
		vehicleView = (TextView) findViewById(R.id.tv_vehicle_required);
		remarkView = (TextView) findViewById(R.id.tv_other_tips);
		serviceButton = (Button) findViewById(R.id.btn_service_tel);
		serviceButton.setText("联系客服");
		callBrokerButton = (Button) findViewById(R.id.btn_broker_tel);
		callBrokerButton.setOnClickListener(this);
		serviceButton.setOnClickListener(this);
		goodsImageContainer = findViewById(R.id.linear_layout_goods_image_container);
		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		retryButton = (Button) findViewById(R.id.btn_retry);
		// The retry button and the whole loading layout both restart the details request.
		// setOnClickListener also makes the layout clickable, so taps on it re-request until a
		// parsed response calls setClickable(false).
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadingLayout.showLoading();
				requestOrderDetails();
			}
		});
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadingLayout.showLoading();
				requestOrderDetails();
			}
		});
	}

	@Override
	protected void initData() {
		// Shows the progress state before posting, because no details exist yet on first display.
		orderSn = getIntent().getStringExtra("order_sn");
		//首次显示，没有任何详细数据时，但请求数据时，先显示加载进度UI
		loadingLayout.showLoading();
		requestOrderDetails();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_broker_tel:
				// Guards against a tap before the details have loaded, when there is no broker
				// number yet.
				if (orderData != null) {
					PhoneDialer.call(context2, orderData.broker_tel);
				}
				break;
			case R.id.btn_service_tel:
				// The service number comes from a string resource rather than from the order.
				String telService = getResources().getString(R.string.service_tel);
				PhoneDialer.call(context2, telService);
				break;
		}
	}

	@Override
	protected void initView() {
		tipView = (TextView) findViewById(R.id.tv_tip_center);
		backButton = (Button) findViewById(R.id.btn_back);
		viewReceiptView = (TextView) findViewById(R.id.tv_btn_check);
		// Reuses the header's right-hand text button as the entry to the receipt photos.
		viewReceiptView.setText("查看回单");
		tipView.setText(R.string.tip_waiting_checked);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		viewReceiptView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestReceiptImages();
			}
		});
	}


	/**
	 * Rebuilt from each successful receipt response and passed to the gallery as the "images"
	 * extra.
	 */
	List<String> receiptImages;
	/**
	 * Created in onBefore only when the network is available, and dismissed on response or error;
	 * it stays null if no receipt request has reached onBefore.
	 */
	AlertDialog loadingDialog;

	/**
	 * 获取回单照片
	 */
	final void requestReceiptImages() {
		Map<String, String> params = new HashMap<>();
		// form_token and time both come from the clock, read separately, so the two values can
		// differ slightly.
		params.put("form_token", System.currentTimeMillis() + "");
		params.put("time", System.currentTimeMillis() + "");
		params.put("order_sn", orderSn);
		params.put("sign", AppPreferences.getInstance().getString("sign", ""));
		params.put("token", AppPreferences.getInstance().getString("token", ""));

		// The "receipt_images_request" tag is the one onDestroy passes to HttpClient.cancel.
		HttpClient.post(ApiUrls.checkReceiptUrl, params, new ResultCallback() {
			@Override
			public void onResponse(Object o) {
				handleReceiptResponse((String) o);
			}

			@Override
			public void onError(Request request, Exception e) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				ToastUtil.showToast(OrderWaitingCheckedActivity.this.context2, "系统繁忙，请稍后再试");
			}

			@Override
			public boolean onBefore(Request request, Context context) {
				// The progress dialog is shown only when connected; otherwise a toast is shown and
				// false is returned to the caller.
				boolean isConnected = NetworkUtils.isNetworkAvailable(context2);
				if (isConnected) {
					loadingDialog = new MessageDialog(OrderWaitingCheckedActivity.this, "读取回单照片中");
					// Letting the user dismiss the dialog does not cancel the request, so a later
					// response can still open the gallery.
					loadingDialog.setCancelable(true);
					loadingDialog.setCanceledOnTouchOutside(true);
					loadingDialog.show();
				} else {
					ToastUtil.showToast(OrderWaitingCheckedActivity.this.context2, "网络连接失败，请检查一下网络设置");
				}
				return isConnected;
			}

			public void handleReceiptResponse(String response) {
				// Dismisses the progress dialog first, so it never stays over the gallery or a
				// toast.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (JsonUtils.isStatusOk(response)) {
					Gson gson = new Gson();
					// Parse failures are caught and reported the same way as an empty photo list.
					try {
						CheckReceipt checkReceipt = gson.fromJson(response, CheckReceipt.class);
						// For example, data holding three URLs gives a three-item list and opens
						// the gallery titled "回单照片"; null or empty data gives the "no receipt
						// photos" toast.
						if (checkReceipt.data != null && checkReceipt.data.size() > 0) {
							receiptImages = new ArrayList<String>();
							for (int i = 0; i < checkReceipt.data.size(); i++) {
								receiptImages.add(checkReceipt.data.get(i));
							}
							Intent intent = new Intent(OrderWaitingCheckedActivity.this, ImageGalleryActivity.class);
							// The cast holds because receiptImages was just built as an ArrayList.
							intent.putStringArrayListExtra("images", (ArrayList<String>) receiptImages);
							intent.putExtra("head_title", "回单照片");
							startActivity(intent);
						} else {
							ToastUtil.showToast(OrderWaitingCheckedActivity.this.context2, "无回单照片！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(OrderWaitingCheckedActivity.this.context2, "无回单照片！");
					}

				} else {
					// The server's message is mapped through ErrorMessages before it is shown.
					String error = JsonUtils.getMessage(response);
					ToastUtil.showToast(OrderWaitingCheckedActivity.this.context2, ErrorMessages.getErrorMessage(error));
				}
			}
		}, "receipt_images_request", context2);
	}


	/**
	 * 获取订单详情
	 */
	final void requestOrderDetails() {
		Map<String, String> params = new HashMap<>();
		params.put("form_token", System.currentTimeMillis() + "");
		params.put("time", System.currentTimeMillis() + "");
		params.put("order_sn", orderSn);
		params.put("order_type", "2");
		params.put("sign", AppPreferences.getInstance().getString("sign", ""));
		params.put("token", AppPreferences.getInstance().getString("token", ""));

		HttpClient.post(ApiUrls.getOrderDetailUrl, params, new ResultCallback() {
			@Override
			public void onResponse(Object o) {
				handleDetailsResponse((String) o);
			}

			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToast(OrderWaitingCheckedActivity.this.context2, "系统繁忙，请稍后再试");
				// After a failure the layout is made clickable again, so a tap anywhere retries.
				loadingLayout.showError();
				loadingLayout.setClickable(true);
			}

			@Override
			public boolean onBefore(Request request, Context context) {
				boolean isConnected = NetworkUtils.isNetworkAvailable(context2);
				if (!isConnected) {
					ToastUtil.showToast(OrderWaitingCheckedActivity.this.context2, "网络连接失败，请检查一下网络设置");
				}
				return isConnected;
			}

			public void handleDetailsResponse(String response) {
				if (JsonUtils.isStatusOk(response)) {
					Gson gson = new Gson();
					// This parse is not wrapped in a try, unlike the receipt parse.
					OrderDetails orderDetails = gson.fromJson(response, OrderDetails.class);
					//更新UI
					showOrderDetails(orderDetails);
					// showOrderDetails has already shown the empty state when data is null, so
					// content is shown only when data is present. Clickable is cleared in both
					// cases, so the empty state does not retry on a tap.
					if (orderData != null) {
						loadingLayout.showContent();
					}
					loadingLayout.setClickable(false);
				} else {
					loadingLayout.showError();
					loadingLayout.setClickable(true);
					String error = JsonUtils.getMessage(response);
					ToastUtil.showToast(OrderWaitingCheckedActivity.this.context2, ErrorMessages.getErrorMessage(error));
				}
			}
		}, "order_details_request", context2);
	}


	List<String> goodsImages;

	// 显示订单详情
	private void showOrderDetails(OrderDetails orderDetails) {
		// Expects a non-null parsed response. It stores data in orderData, which the broker call
		// button depends on.
		this.orderData = orderDetails.data;

		if (orderData == null) {
			loadingLayout.showEmpty();
		} else {
			orderSnView.setText(orderSn);
			findViewById(R.id.iv_broker_location).setVisibility(View.INVISIBLE);
			findViewById(R.id.iv_broker_online).setVisibility(View.INVISIBLE);
			// Short addresses are expected as "city,district": "A,B" puts A in the city view and B
			// in the district view. A value without a comma has no index 1 and throws below.
			String[] addressParts = orderData.consignor_address_short.split(",");
			String[] addressGoalParts = orderData.consignee_address_short.split(",");
			consignorCityView.setText(addressParts[0]);
			consignorDistrictView.setText(addressParts[1]);
			consigneeCityView.setText(addressGoalParts[0]);
			consigneeDistrictView.setText(addressGoalParts[1]);
			orderQuoteView.setText(orderData.order_quote);
			priceUnitView.setText("");
			// Goods description, weight and volume are joined with four spaces and suffixed with
			// tonne (吨) and cubic-metre (方) units.
			goodsInfoView.setText(orderData.goods_attr_desc + "    " + NumberFormatUtils.formatDecimal(orderData.weight, 4) + "吨    " + NumberFormatUtils.formatDecimal(orderData.volume, 4) + "方");
			deliveryDateView.setText(DateUtils.formatDateTime(orderData.goods_delivery_date));
			arrivalDateView.setText(DateUtils.formatDateTime(orderData.goods_arrival_date));
			vehicleView.setText(orderData.cart);
			brokerNameView.setText(orderData.broker_name);
			brokerTelView.setText(orderData.broker_tel);

			consignorAddressView.setText(orderData.consignor_address);
			consignorNameView.setText(orderData.consignor_name);
			consignorTelView.setText(orderData.consignor_tel);
			consigneeAddressView.setText(orderData.consignee_address);
			consigneeNameView.setText(orderData.consignee_name);
			consigneeTelView.setText(orderData.consignee_tel);

			// Goods photos are copied into goodsImages; a tap opens the gallery with the whole
			// list and the tapped position.
			if (orderData.goods_image != null && orderData.goods_image.size() > 0) {
				goodsImages = new ArrayList<String>();
				for (int i = 0; i < orderData.goods_image.size(); i++) {
					goodsImages.add(orderData.goods_image.get(i));
				}
				goodsImageAdapter = new OrderWaitingCheckedImageAdapter(this);
				goodsImageGrid.setAdapter(goodsImageAdapter);
				goodsImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
						Intent intent = new Intent(OrderWaitingCheckedActivity.this, ImageGalleryActivity.class);
						intent.putStringArrayListExtra("images", (ArrayList<String>) goodsImages);
						intent.putExtra("position", position);
						intent.putExtra("head_title", "货物照片");
						startActivity(intent);
					}
				});
			} else {
				// With no photos, both the container and the grid are hidden so no empty section
				// remains.
				goodsImageContainer.setVisibility(View.GONE);
				goodsImageGrid.setVisibility(View.GONE);
			}
			// The broker rating arrives as text and must parse as a float, e.g. "4.5" gives four
			// and a half stars; null or non-numeric text throws.
			brokerRatingBar.setRating(Float.parseFloat(orderData.broker_comprehensive_assess));
			// Each flag is true only when its text parses to 1; text that is not an integer
			// throws.
			boolean includeTax = (Integer.parseInt(orderData.include_tax) == 1);
			boolean needCarry = (Integer.parseInt(orderData.need_carry) == 1);
			boolean needInsurance = (Integer.parseInt(orderData.need_insurance) == 1);
			// The remark is turned into HTML with icons for the three flags. It is then rendered
			// with an image getter so embedded images can be resolved.
			String remarksHtml = HtmlUtils.appendIcons(orderData.remark, includeTax, needCarry, needInsurance);
			Spanned spannedRemark = Html.fromHtml(remarksHtml, HtmlUtils.createImageGetter(context2), null);
			remarkView.setText(spannedRemark);
		}
	}


	/**
	 * Cancels the details and receipt requests using the tags they were posted with.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpClient.cancel("order_details_request");
		HttpClient.cancel("receipt_images_request");
	}

}
