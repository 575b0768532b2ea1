/*
 * Shows the details of a problem report filed against an order: its description, remark and
 * photos. initView sets the title from the "etype" extra, and initData reads the order number and
 * posts the report request. The response callback fills the views, builds the photo list for the
 * gallery and switches the LoadingLayout to content. Failures switch it to a clickable error state
 * where a tap retries. onDestroy cancels the request by its tag.
 */
package cn.velmeno.driver.module.myorders.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.ExceptionReport;
import cn.velmeno.driver.module.common.ImageGalleryActivity;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MyGridView;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemsReportDetailsActivity extends BaseActivity {
	private int exceptionType;
	private String orderSn;
	private Button backButton;
	private TextView titleView;
	private TextView hiddenHintView;

	TextView detailDescView;
	TextView remarkView;
	MyGridView imageGrid;
	ProblemsReportDetailsImageAdapter imageAdapter;
	LoadingLayout loadingLayout;
	private Button retryButton;

	@Override
	protected void parseIntent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_problems_report_details);
	}

	@Override
	protected void initListener() {
		// Views are bound here, and loadingLayout must exist before initData calls showLoading on
		// it.
		detailDescView = (TextView) findViewById(R.id.tv_detail_desc);
		remarkView = (TextView) findViewById(R.id.tv_remark);
		imageGrid = (MyGridView) findViewById(R.id.grid_picture);
		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		retryButton = (Button) findViewById(R.id.btn_retry);
		// The retry button and the loading layout both restart the request. The layout stays
		// clickable from setOnClickListener until a response with data clears it.
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadingLayout.showLoading();
				requestReportDetails();
			}
		});
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadingLayout.showLoading();
				requestReportDetails();
			}
		});
	}

	@Override
	protected void initData() {
		orderSn = getIntent().getStringExtra("order_sn");
		// Defaults to 1 when the intent has no "etype" extra.
		exceptionType = getIntent().getIntExtra("etype", 1);
		loadingLayout.showLoading();
		requestReportDetails();
	}

	/**
	 * Stays null until a response carries an image array; the gallery receives whatever it holds
	 * when a grid item is tapped.
	 */
	List<String> imageUrls;

	/**
	 * 获取申告详情
	 */
	final void requestReportDetails() {
		Map<String, String> params = new HashMap<>();
		params.put("form_token", System.currentTimeMillis() + "");
		params.put("time", System.currentTimeMillis() + "");
		params.put("order_sn", orderSn);
		params.put("sign", AppPreferences.getInstance().getString("sign", ""));
		params.put("token", AppPreferences.getInstance().getString("token", ""));

		HttpClient.post(ApiUrls.checkExceptionReportUrl, params, new ResultCallback() {
			@Override
			public void onResponse(Object o) {
				handleReportResponse((String) o);
			}

			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToast(ProblemsReportDetailsActivity.this.context2, "系统繁忙，请稍后再试");
				loadingLayout.showError();
				loadingLayout.setClickable(true);
			}

			public void handleReportResponse(String response) {
				if (JsonUtils.isStatusOk(response)) {
					Gson gson = new Gson();
					ExceptionReport report = gson.fromJson(response, ExceptionReport.class);
					// Views switch to content only when data is present; a response without data
					// leaves the layout as it was.
					if (report.data != null) {
						detailDescView.setText(report.data.detail_desc);
						// A null or empty remark shows "无" (none) instead of a blank field.
						if (TextUtils.isEmpty(report.data.remark)) {
							remarkView.setText("无");
						} else {
							remarkView.setText(report.data.remark);
						}
						if (report.data.image != null) {
							imageUrls = new ArrayList<>();
							for (int i = 0; i < report.data.image.length; i++) {
								imageUrls.add(report.data.image[i]);
							}
						}
						imageAdapter = new ProblemsReportDetailsImageAdapter(ProblemsReportDetailsActivity.this);
						imageGrid.setAdapter(imageAdapter);
						imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
								Intent intent = new Intent(ProblemsReportDetailsActivity.this, ImageGalleryActivity.class);
								intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
								intent.putExtra("position", position);
								intent.putExtra("head_title", "申告照片");
								startActivity(intent);
							}
						});
						// Tapping the layout no longer re-requests once content is shown.
						loadingLayout.showContent();
						loadingLayout.setClickable(false);
					}
				} else {
					String error = JsonUtils.getMessage(response);
					ToastUtil.showToast(ProblemsReportDetailsActivity.this.context2, ErrorMessages.getErrorMessage(error));
					// An error response makes the layout clickable so a tap retries.
					loadingLayout.showError();
					loadingLayout.setClickable(true);
				}
			}

			@Override
			public boolean onBefore(Request request, Context context) {
				boolean isConnected = NetworkUtils.isNetworkAvailable(context2);
				if (!isConnected) {
					ToastUtil.showToast(ProblemsReportDetailsActivity.this.context2, "网络连接失败，请检查一下网络设置");
				}
				return isConnected;
			}
		}, "problems_report_details_request", context2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same tag the request was posted with.
		HttpClient.cancel("problems_report_details_request");
	}


	@Override
	protected void initView() {
		titleView = (TextView)findViewById(R.id.tv_tip_center);
		backButton = (Button) findViewById(R.id.btn_back);
		hiddenHintView = (TextView) findViewById(R.id.tv_btn_check);
		hiddenHintView.setVisibility(View.GONE);
		// An etype of 3 gives the refusal-to-sign title; any other value, including the default 1,
		// gives the fault title.
		if (3 == getIntent().getIntExtra("etype", 1)) {
			titleView.setText("拒签申告");
		} else {
			titleView.setText("故障申告");
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
