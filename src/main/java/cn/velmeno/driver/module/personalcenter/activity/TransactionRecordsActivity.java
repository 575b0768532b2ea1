/*
 * Shows the user's transaction log as a paged pull-to-refresh list, filled by posts to the deal
 * log endpoint. initView and initListener bind the views and listeners, build the adapter with its
 * header and start the first load. Every retry control and the pull-down gesture reset paging and
 * call loadFirstPage, while reaching the list end calls loadNextPage. FirstPageCallback replaces
 * the rows and NextPageCallback appends to records, and both share pageIndex, isLastPage and
 * records with the activity. A full 20-row page advances pageIndex, and a shorter one sets
 * isLastPage, which stops further next-page requests.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.BaseAdapterHelper;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.Deal;
import cn.velmeno.driver.model.Deal.DataA.Data.DealItem;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.ui.pulltorefresh.OnLoadMoreListener;
import cn.velmeno.driver.ui.pulltorefresh.OnRefreshListener;
import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshBase;
import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshListView;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.DateUtils;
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
 * 交易记录
 */
public class TransactionRecordsActivity extends BaseActivity {

	private TextView titleView;
	private Button backButton;
	private TextView rightTitleView;

	private View emptyView;
	private LayoutInflater inflater;
	private Button retryButton;

	/**
	 * Image and label in the activity's error layout, which both onBefore handlers switch to the
	 * network-failure message.
	 */
	ImageView emptyImage;
	TextView emptyText;

	PullToRefreshListView listView;
	QuickAdapter<DealItem> adapter;

	LoadingLayout loadingLayout;

	/**
	 * Set by either callback when a page comes back with fewer than 20 rows; loadNextPage checks
	 * it before sending anything.
	 */
	boolean isLastPage;
	/**
	 * Number of the next page to request; it starts at 1 and goes up by one after each page that
	 * is applied and not found to be the last.
	 */
	int pageIndex = 1;
	/**
	 * Not created here: FirstPageCallback points it at the parsed response list, and
	 * NextPageCallback appends to that list.
	 */
	List<DealItem> records;

	@Override
	protected void initListener() {
		// Wires up the list, the retry controls and the empty view. loadFirstPage runs before the
		// empty view is attached, which works because its response is handled later by a callback.
		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		listView = (PullToRefreshListView) findViewById(R.id.comm_pull_to_refresh_listview);

		emptyImage = (ImageView) findViewById(R.id.empty_image);
		emptyText = (TextView) findViewById(R.id.error_text);
		retryButton = (Button) findViewById(R.id.retry_button);

		retryButton.setOnClickListener(new RetryClickListener(this));
		loadingLayout.setOnClickListener(new LoadingLayoutRetryListener(this));
		setupListView();
		loadingLayout.showLoading();
		listView.setOnRefreshListener(new PullRefreshListener(this));

		listView.setOnLoadMoreListener(new LoadMoreListener(this));
		loadFirstPage();
		inflater = getLayoutInflater();
		emptyView = inflater.inflate(R.layout.records_empty_layout, null);

		Button refreshButton = (Button) emptyView.findViewById(R.id.refresh_button);
		refreshButton.setText("点击刷新");
		emptyView.setOnClickListener(new EmptyViewClickListener(this));
		refreshButton.setOnClickListener(new RefreshButtonClickListener(this));
		// This local emptyText is the empty view's label and hides the field of the same name,
		// which points at R.id.error_text.
		TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyText.setText("暂无交易记录！");
		listView.setEmptyView(emptyView);
	}

	/**
	 * Called before every first-page load so the request asks for page 1 and loadNextPage is
	 * allowed again after a previous last page.
	 */
	final void resetPaging() {
		isLastPage = false;
		pageIndex = 1;
	}

	private void setupListView() {
		resetPaging();

		listView.resetFooter();
		// records has not been assigned yet at this point; rows reach the adapter later through
		// clear, addAll and replaceAll in the callbacks.
		adapter = new RecordsAdapter(this, context2, R.layout.item_transaction_records, records);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		View headerView = getLayoutInflater().inflate(R.layout.people_orders_headview, listView, false);
		headerView.setLayoutParams(params);

		ListView individualListView = listView.getRefreshableView();
		// The header is added to the inner ListView before setAdapter, the order older Android
		// ListView versions required for header views.
		individualListView.addHeaderView(headerView);

		listView.setAdapter(adapter);
	}

	

	@Override
	protected void parseIntent(Bundle bundle) {
		// The findViewById calls in initView and initListener find nothing unless this layout is
		// set before they run.
		setContentView(R.layout.activity_transaction_records);
	}

	@Override
	protected void initData() {
	}

	/**
	 * Sends the current pageIndex, not always 1. Its response goes to FirstPageCallback, which replaces the shown
	 * rows.
	 */
	final void loadFirstPage() {
		listView.showRefreshing();
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", "" + pageIndex);
		// Must match pageSize in FirstPageCallback and NextPageCallback, which treat a shorter page as the last one.
		map.put("page_size", String.valueOf(20));
		// Both form_token and time carry the current time in milliseconds, so each request gets
		// fresh values.
		map.put("form_token", "" + System.currentTimeMillis());
		map.put("time", "" + System.currentTimeMillis());
		// sign and token come from stored preferences and fall back to empty strings when nothing
		// is saved.
		map.put("sign", AppPreferences.getInstance().getString("sign", ""));
		map.put("token", AppPreferences.getInstance().getString("token", ""));
		// The same tag is used for next-page requests, so the single cancel call in onDestroy
		// covers both kinds of request.
		HttpClient.post(ApiUrls.getUserDealLogUrl, map, new FirstPageCallback(this),
				"transaction_records_request", context2);
	}

	/**
	 * Its response goes to NextPageCallback, which appends rows. Once the last page is reached, no request is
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
			HttpClient.post(ApiUrls.getUserDealLogUrl, map, new NextPageCallback(this),
					"transaction_records_request", context2);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels in-flight requests by tag so that their callbacks are not left pending for a
		// destroyed activity.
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
		backButton.setOnClickListener(new BackClickListener(this));
	}

	static class RetryClickListener
		implements View.OnClickListener
	{
		final TransactionRecordsActivity activity;

		RetryClickListener(TransactionRecordsActivity activity)
		{
			this.activity = activity;
		}

		public void onClick(View view)
		{
			// Retry after an error: show the spinner and request again from the first page.
			this.activity.resetPaging();
			this.activity.loadingLayout.showLoading();
			this.activity.loadFirstPage();
		}
	}

	static class BackClickListener
		implements View.OnClickListener
	{
		final TransactionRecordsActivity activity;

		BackClickListener(TransactionRecordsActivity activity)
		{
			this.activity = activity;
		}

		public void onClick(View view)
		{
			this.activity.finish();
		}
	}

	static class LoadingLayoutRetryListener
		implements View.OnClickListener
	{
		final TransactionRecordsActivity activity;

		LoadingLayoutRetryListener(TransactionRecordsActivity activity)
		{
			this.activity = activity;
		}

		public void onClick(View view)
		{
			// FirstPageCallback makes this layout clickable on errors, so this tap retries from the first page.
			this.activity.resetPaging();
			this.activity.loadingLayout.showLoading();
			this.activity.loadFirstPage();
		}
	}

	static class PullRefreshListener
		implements OnRefreshListener<ListView>
	{
		final TransactionRecordsActivity activity;

		PullRefreshListener(TransactionRecordsActivity activity)
		{
			this.activity = activity;
		}

		/**
		 * Unlike the button listeners, this does not call showLoading, because the list shows its
		 * own refresh indicator through loadFirstPage.
		 */
		public void onRefresh(PullToRefreshBase<ListView> refreshView)
		{
			this.activity.resetPaging();
			this.activity.loadFirstPage();
		}
	}

	static class LoadMoreListener
		implements OnLoadMoreListener
	{
		final TransactionRecordsActivity activity;

		LoadMoreListener(TransactionRecordsActivity activity)
		{
			this.activity = activity;
		}

		public void onLoadMore()
		{
			this.activity.loadNextPage();
		}
	}

	static class EmptyViewClickListener
		implements View.OnClickListener
	{
		final TransactionRecordsActivity activity;

		EmptyViewClickListener(TransactionRecordsActivity activity)
		{
			this.activity = activity;
		}

		public void onClick(View view)
		{
			this.activity.resetPaging();
			this.activity.loadingLayout.showLoading();
			this.activity.loadFirstPage();
		}
	}

	static class RefreshButtonClickListener
		implements View.OnClickListener
	{
		final TransactionRecordsActivity activity;

		RefreshButtonClickListener(TransactionRecordsActivity activity)
		{
			this.activity = activity;
		}

		public void onClick(View view)
		{
			this.activity.resetPaging();
			this.activity.loadingLayout.showLoading();
			this.activity.loadFirstPage();
		}
	}

	/**
	 * Binds one DealItem per row; convert is the hook QuickAdapter calls, and it delegates to
	 * bindItem.
	 */
	static class RecordsAdapter
		extends QuickAdapter<DealItem>
	{
		RecordsAdapter(TransactionRecordsActivity activity, Context context, int layoutId, List data)
		{
			super(context, layoutId, data);
		}

		protected void convert(BaseAdapterHelper helper, DealItem item)
		{
			bindItem(helper, item);
		}

		protected void bindItem(BaseAdapterHelper helper, DealItem item)
		{
			helper.setText(R.id.transaction_records_content, item.item);

			helper.setText(R.id.transaction_records_time, DateUtils.formatDateTime(item.create_time));
			// An empty or null total leaves the amount blank; any other value is shown with a
			// leading plus sign after NumberFormatUtils.formatDecimal(total, 2).
			if (TextUtils.isEmpty(item.total)) {
				helper.setText(R.id.transaction_records_money, "");
			} else {
				helper.setText(R.id.transaction_records_money, "+" + NumberFormatUtils.formatDecimal(item.total, 2));
			}
		}
	}

	static class FirstPageCallback
		extends ResultCallback
	{
		final TransactionRecordsActivity activity;

		FirstPageCallback(TransactionRecordsActivity activity)
		{
			this.activity = activity;
		}

		public void onResponse(Object response)
		{
			handleResponse((String)response);
		}

		public void onError(Request request, Exception e)
		{
			// Besides the toast and the failed footer, this makes the loading layout clickable so
			// a tap on it reaches LoadingLayoutRetryListener.
			ToastUtil.showToast(this.activity.context2, "系统繁忙，请稍后再试");

			this.activity.listView.onRefreshComplete();
			this.activity.listView.showLoadFailed();
			this.activity.loadingLayout.showError();
			this.activity.loadingLayout.setClickable(true);
		}

		/**
		 * Checks connectivity before the request and returns the result to HttpClient. When
		 * offline, it shows the error layout, makes it tappable and switches its image and text to
		 * the network-failure message.
		 */
		public boolean onBefore(Request request, Context context)
		{
			boolean connected = NetworkUtils.isNetworkAvailable(this.activity.context2);
			if (!connected)
			{
				this.activity.loadingLayout.setClickable(true);
				this.activity.loadingLayout.showError();
				ToastUtil.showToast(this.activity.context2, "网络连接失败，请检查一下网络设置");
				this.activity.emptyImage.setImageResource(R.drawable.retry_btn_bg);
				this.activity.emptyText.setText("网络连接失败，请检查一下网络设置");
			}
			return connected;
		}

		public void handleResponse(String response)
		{
			// The spinner and refresh indicator are cleared first, so they end even when the
			// status check or parsing fails below.
			this.activity.loadingLayout.showContent();
			this.activity.listView.onRefreshComplete();
			if (JsonUtils.isStatusOk(response))
			{
				Gson gson = new Gson();
				try
				{
					Deal deal = (Deal)gson.fromJson(response, Deal.class);
					// records now refers to the response list, and NextPageCallback appends later pages to this same list.
					this.activity.records = deal.data.data.data;
					// A clear on an adapter that already holds no rows, done only on page 1.
					if ((this.activity.pageIndex == 1) && (this.activity.adapter.getCount() == 0)) {
						this.activity.adapter.clear();
					}
					// An empty first page shows the empty state and returns early, so
					// loadingLayout keeps whatever clickable state it had.
					if ((this.activity.pageIndex == 1) && (this.activity.records.isEmpty()))
					{
						this.activity.listView.showEmptyState();
						this.activity.adapter.clear();
						return;
					}
					int pageSize = 20;
					// Example: 7 rows on page 1 means there are no more pages, so isLastPage
					// becomes true, the 7 rows replace the list and pageIndex stays at 1.
					if ((this.activity.pageIndex == 1) && (this.activity.records.size() < pageSize))
					{
						this.activity.listView.setAllLoaded();
						this.activity.isLastPage = true;
						this.activity.adapter.clear();
						this.activity.adapter.addAll(this.activity.records);
						this.activity.loadingLayout.showContent();
						return;
					}
					// When pageIndex has moved past 1 before this response arrives, a short page
					// only marks the end and leaves the adapter's rows unchanged.
					if ((this.activity.pageIndex > 1) && ((this.activity.records.isEmpty()) || (this.activity.records.size() < pageSize)))
					{
						this.activity.listView.setNoMoreData();
						this.activity.isLastPage = true;
						return;
					}
					// Full page case: 20 rows replace the list and pageIndex becomes 2, so the
					// next load-more asks for page 2.
					this.activity.adapter.clear();
					this.activity.adapter.addAll(this.activity.records);
					this.activity.pageIndex += 1;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Reached after a full page or a caught parse exception, but not after any of the
				// early returns above.
				this.activity.loadingLayout.setClickable(false);
			}
			else
			{
				// A non-OK status only shows a toast with the server message mapped by
				// ErrorMessages; the rows and paging state are left as they were.
				String message = JsonUtils.getMessage(response);
				ToastUtil.showToast(this.activity.context2, ErrorMessages.getErrorMessage(message));
			}
		}
	}

	static class NextPageCallback
		extends ResultCallback
	{
		final TransactionRecordsActivity activity;

		NextPageCallback(TransactionRecordsActivity activity)
		{
			this.activity = activity;
		}

		public void onResponse(Object response)
		{
			handleResponse((String)response);
		}

		/**
		 * Unlike FirstPageCallback, this does not make loadingLayout clickable, so tapping the
		 * error layout retries only if an earlier step enabled it.
		 */
		public void onError(Request request, Exception e)
		{
			ToastUtil.showToast(this.activity.context2, "系统繁忙，请稍后再试");

			this.activity.listView.onRefreshComplete();
			this.activity.listView.showLoadFailed();
			this.activity.loadingLayout.showError();
		}

		/**
		 * Same connectivity check as FirstPageCallback, but it does not change loadingLayout's
		 * clickable state.
		 */
		public boolean onBefore(Request request, Context context)
		{
			boolean connected = NetworkUtils.isNetworkAvailable(this.activity.context2);
			if (!connected)
			{
				this.activity.loadingLayout.showError();
				ToastUtil.showToast(this.activity.context2, "网络连接失败，请检查一下网络设置");
				this.activity.emptyImage.setImageResource(R.drawable.retry_btn_bg);
				this.activity.emptyText.setText("网络连接失败，请检查一下网络设置");
			}
			return connected;
		}

		public void handleResponse(String response)
		{
			this.activity.listView.onRefreshComplete();
			if (JsonUtils.isStatusOk(response))
			{
				Gson gson = new Gson();
				try
				{
					Deal deal = (Deal)gson.fromJson(response, Deal.class);

					// The cast relies on Gson filling a List field with an ArrayList, which is its
					// default for that interface.
					ArrayList<DealItem> data = (ArrayList<DealItem>) deal.data.data.data;
					int pageSize = 20;
					// Example: with pageIndex 2, a page of 20 rows grows records from 20 to 40 and
					// sets pageIndex to 3. A later page of 5 rows brings it to 45, sets isLastPage
					// and leaves pageIndex at 3.
					if ((this.activity.pageIndex > 1) && ((data.isEmpty()) || (data.size() < pageSize)))
					{
						this.activity.listView.setNoMoreData();
						this.activity.isLastPage = true;
						this.activity.records.addAll(deal.data.data.data);

						this.activity.adapter.replaceAll(this.activity.records);
						return;
					}
					this.activity.records.addAll(deal.data.data.data);

					this.activity.adapter.replaceAll(this.activity.records);

					this.activity.pageIndex += 1;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Runs after a full page or a caught exception, but not after the last-page return
				// above.
				this.activity.loadingLayout.showContent();
			}
			else
			{
				String message = JsonUtils.getMessage(response);
				ToastUtil.showToast(this.activity.context2, ErrorMessages.getErrorMessage(message));
				this.activity.listView.onRefreshComplete();
				this.activity.loadingLayout.showContent();
			}
		}
	}
}
