package cn.velmeno.driver.module.personalcenter.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.Deal.DataA.Data.DealItem;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshListView;
import cn.velmeno.driver.util.AppPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易记录
 */
public class TransactionRecordsActivity extends BaseActivity {

	private TextView titleView;
	private Button backButton;
	private TextView rightTitleView;

	private View emptyView;
	private LayoutInflater inflater;
	private Button retryButton;

	ImageView emptyImage;
	TextView emptyText;

	PullToRefreshListView listView;
	QuickAdapter<DealItem> adapter;

	LoadingLayout loadingLayout;

	/**
	 * Set by the response callbacks once a page returns fewer than 20 items. While it is true,
	 * loadNextPage sends nothing.
	 */
	boolean isLastPage;
	/**
	 * 1-based page number sent as "page". The callbacks advance it only after a full page of 20
	 * rows.
	 */
	int pageIndex = 1;
	List<DealItem> records;

	@Override
	protected void initListener() {
		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		listView = (PullToRefreshListView) findViewById(R.id.comm_pull_to_refresh_listview);

		emptyImage = (ImageView) findViewById(R.id.empty_image);
		emptyText = (TextView) findViewById(R.id.error_text);
		retryButton = (Button) findViewById(R.id.retry_button);

		retryButton.setOnClickListener(new TransactionRecordsActivity$1(this));
		loadingLayout.setOnClickListener(new TransactionRecordsActivity$3(this));
		setupListView();
		loadingLayout.showLoading();
		listView.setOnRefreshListener(new TransactionRecordsActivity$4(this));

		listView.setOnLoadMoreListener(new TransactionRecordsActivity$5(this));
		loadFirstPage();
		inflater = getLayoutInflater();
		// The list shows this view when the adapter has no rows. Tapping it or its button restarts
		// from page 1.
		emptyView = inflater.inflate(R.layout.records_empty_layout, null);

		Button refreshButton = (Button) emptyView.findViewById(R.id.refresh_button);
		refreshButton.setText("点击刷新");
		emptyView.setOnClickListener(new TransactionRecordsActivity$6(this));
		refreshButton.setOnClickListener(new TransactionRecordsActivity$7(this));
		TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyText.setText("暂无交易记录！");
		listView.setEmptyView(emptyView);
	}

	/**
	 * Must run before loadFirstPage when a fresh list is wanted, because loadFirstPage sends
	 * whatever pageIndex holds.
	 */
	final void resetPaging() {
		isLastPage = false;
		pageIndex = 1;
	}

	private void setupListView() {
		resetPaging();

		listView.resetFooter();
		adapter = new TransactionRecordsActivity$8(this, context2, R.layout.item_transaction_records, records);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		View headerView = getLayoutInflater().inflate(R.layout.people_orders_headview, listView, false);
		headerView.setLayoutParams(params);

		ListView individualListView = listView.getRefreshableView();
		// The header is added before setAdapter, because older Android versions reject
		// addHeaderView after an adapter is set.
		individualListView.addHeaderView(headerView);

		listView.setAdapter(adapter);
	}

	

	@Override
	protected void parseIntent(Bundle bundle) {
		// The findViewById calls in initView and initListener need this layout to be set already.
		setContentView(R.layout.activity_transaction_records);
	}

	@Override
	protected void initData() {
	}

	/**
	 * Sends the current pageIndex, not always 1. Its response goes to $9, which replaces the shown
	 * rows.
	 */
	final void loadFirstPage() {
		listView.showRefreshing();
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", "" + pageIndex);
		// Must match pageSize in $9 and $10, which treat a shorter page as the last one.
		map.put("page_size", String.valueOf(20));
		map.put("form_token", "" + System.currentTimeMillis());
		map.put("time", "" + System.currentTimeMillis());
		map.put("sign", AppPreferences.getInstance().getString("sign", ""));
		map.put("token", AppPreferences.getInstance().getString("token", ""));
		// loadNextPage and onDestroy use the same tag, so one cancel stops either request.
		HttpClient.post(ApiUrls.getUserDealLogUrl, map, new TransactionRecordsActivity$9(this),
				"transaction_records_request", context2);
	}

	/**
	 * Its response goes to $10, which appends rows. Once the last page is reached, no request is
	 * made.
	 */
	final void loadNextPage() {
		if (!isLastPage) {
			listView.showRefreshing();
			Map<String, String> map = new HashMap<String, String>();
			map.put("page", "" + pageIndex);
			map.put("page_size", String.valueOf(20));
			map.put("form_token", "" + System.currentTimeMillis());
			map.put("time", "" + System.currentTimeMillis());
			map.put("sign", AppPreferences.getInstance().getString("sign", ""));
			map.put("token", AppPreferences.getInstance().getString("token", ""));
			HttpClient.post(ApiUrls.getUserDealLogUrl, map, new TransactionRecordsActivity$10(this),
					"transaction_records_request", context2);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels by tag so that no callback touches this screen's views after it is destroyed.
		HttpClient.cancel("transaction_records_request");
	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.txt_title);
		backButton = (Button) findViewById(R.id.btn_back);
		rightTitleView = (TextView) findViewById(R.id.right_title);
		rightTitleView.setVisibility(View.GONE);
		titleView.setText("交易记录");

		// 给Button添加监听事件（点击按钮，则结束当前Activity，这样就返回到前面中的一个Activity中了）
		backButton.setOnClickListener(new TransactionRecordsActivity$2(this));
	}
}
