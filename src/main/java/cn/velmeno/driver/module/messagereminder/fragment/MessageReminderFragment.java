/*
 * Shows the driver's message reminders as a paged pull-to-refresh list, fetched 20 at a time from
 * the message API, and turns taps on order messages into the matching order screen.
 * requestMessages loads the page held in pageNumber and loadMoreMessages appends the next one;
 * both share pageNumber, noMoreData and the messages list, and resetPage must run before any
 * reload from page 1. In onAttach the host MainActivity receives the handler and feeds it push
 * events that either clear all messages or announce a new one. A tap on a type 7 message fetches
 * the order status through checkOrderStatus, which marks an unread message read via
 * markReadAndOpen before opening the screen, and each request carries a tag that onDestroy
 * cancels.
 */
package cn.velmeno.driver.module.messagereminder.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.BaseAdapterHelper;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseFragment;
import cn.velmeno.driver.model.MessageReminder;
import cn.velmeno.driver.model.OrderStatusVO;
import cn.velmeno.driver.model.event.EventUnReadNum;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.myorders.activity.ArrivedDeliveryPlaceActivity;
import cn.velmeno.driver.module.myorders.activity.ConfirmSignActivity;
import cn.velmeno.driver.module.myorders.activity.EmptyDeclarationActivity;
import cn.velmeno.driver.module.myorders.activity.ExceptionDeclarationActivity;
import cn.velmeno.driver.module.myorders.activity.OrderInTransportationActivity;
import cn.velmeno.driver.module.myorders.activity.OrderWaitingCheckedActivity;
import cn.velmeno.driver.module.myorders.activity.SignedOrderActivity;
import cn.velmeno.driver.module.myorders.activity.TransportPrintOrderActivity;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MessageDialog;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.ui.pulltorefresh.OnLoadMoreListener;
import cn.velmeno.driver.ui.pulltorefresh.OnRefreshListener;
import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshBase;
import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshListView;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.DateUtils;
import cn.velmeno.driver.util.JsonUtils;
import cn.velmeno.driver.util.NetworkUtils;
import cn.velmeno.driver.voice.TtsPlayer;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles its own clear button through onClick; list rows, retry buttons and the push handler use
 * their own listeners.
 */
public class MessageReminderFragment extends BaseFragment implements
		View.OnClickListener {

	private TextView clearButton;
	/**
	 * Host activity, cast in onAttach; it holds the handler so push events reach this fragment.
	 */
	private MainActivity mainActivity;
	// 下拉显示
	PullToRefreshListView messageList;

	/**
	 * Built in setupAdapter and filled through clear, addAll and replaceAll in the response
	 * handlers.
	 */
	QuickAdapter<MessageReminder.Data.UserMessage> messageAdapter;

	private Button refreshButton;

	LoadingLayout loadingLayout;
	/**
	 * Holds the items of the last requestMessages response; loadMoreMessages appends each later
	 * page to it and hands the whole list to replaceAll, and onClick checks it before offering to
	 * clear.
	 */
	List<MessageReminder.Data.UserMessage> messages;
	/**
	 * Next page to request, starting at 1; it advances only after a page comes back full, so a
	 * short page leaves it pointing at the same page.
	 */
	int pageNumber = 1;
	private View emptyView;
	TextView errorText;
	ImageView errorImage;
	/**
	 * Sent in every EventUnReadNum and used as the notification badge number; requestMessages sets
	 * it back to 0 before each request.
	 */
	int unreadCount = 0;

	/**
	 * 消息通知服务
	 */
	NotificationManager notificationManager = null;

	/**
	 * One dialog shared by the clear, mark-read and order-status requests: each onBefore creates a
	 * new one into this field and each response or error dismisses whatever the field holds.
	 */
	AlertDialog progressDialog;

	/**
	 * 是否已处理全部加载
	 */
	boolean noMoreData;

	/**
	 * 语音播放类
	 */
	TtsPlayer voiceBroadcaster;

	/**
	 * Casts the host to MainActivity, so attaching to any other activity throws
	 * ClassCastException, then hands it the handler so pushed events reach this fragment.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
		mainActivity.setPushMessageHandler(handler);
	}

	/**
	 * 接收消息处理
	 */
	public Handler handler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that creates the fragment;
		// what 50 clears every message on the server and what 55 announces a new one and reloads
		// page 1.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 50:// 清空消息
				clearMessages();
				break;

			case 55:// 收到新消息
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
				// its "go_to" extra. Notification id 1 replaces the previous reminder instead of
				// stacking.
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				String MSG = "您有新的消息提醒，请注意查收！";
				String TITLE = "速达通司机端消息提醒";
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra("go_to", "message_reminder");
				PendingIntent pi = PendingIntent.getActivity(getActivity(), 0,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification notification = new Notification();
				notification.icon = R.drawable.jpush_notification_icon;
				notification.tickerText = MSG;
				notification.when = System.currentTimeMillis();
				notification.setLatestEventInfo(context, TITLE, MSG, pi);
				// Badge number comes from unreadCount, which requestMessages sets to 0.
				notification.number = unreadCount;
				// FLAG_AUTO_CANCEL removes the notification once the user taps it and the
				// PendingIntent opens MainActivity.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(1, notification);
				// Voice playback happens only when the stored preference is true; it defaults to
				// false when never set.
				if (AppPreferences.getInstance().getBoolean(
						"is_voice_navigation_open", false)) {
					// The player is created and initialised once, on the first spoken reminder,
					// and reused afterwards.
					if (voiceBroadcaster == null) {
						voiceBroadcaster = TtsPlayer.getInstance(getActivity());
						voiceBroadcaster.init();
					}
					// 播放语音
					voiceBroadcaster.speak("您有新的消息提醒");
				}
				// The new message is not added locally; the list reloads from page 1 so the
				// server's copy is shown.
				loadingLayout.showLoading();
				resetPage();
				requestMessages();
				break;

			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both list requests use this data tag, so one cancel covers a pending refresh and a
		// pending load-more alike.
		HttpClient.cancel("message_reminder_data_request");
		HttpClient.cancel("message_reminder_clear_post");
		HttpClient.cancel("message_reminder_read_post");
		HttpClient.cancel("get_order_status_by_sn");
	}

	/* default */void resetPage() {
		// Clearing noMoreData lets loadMoreMessages run again after an earlier short page stopped
		// it; every page-1 reload calls this first.
		noMoreData = false;
		pageNumber = 1;
	}

	@Override
	public View createView(LayoutInflater layoutInflater, ViewGroup container,
			final Bundle savedInstanceState) {
		// Wires the list, loading layout, error view and empty view, then starts the first page
		// request; setupAdapter must run before requestMessages because the response handlers use
		// messageAdapter.
		final View sView = layoutInflater.inflate(
				R.layout.fragment_setup_list_view, container, false);
		messageList = (PullToRefreshListView) sView
				.findViewById(R.id.messages_list);
		loadingLayout = (LoadingLayout) sView
				.findViewById(R.id.loading_container);
		errorImage = (ImageView) sView.findViewById(R.id.error_state_icon);
		errorText = (TextView) sView.findViewById(R.id.error_state_text);
		refreshButton = (Button) sView
				.findViewById(R.id.btn_error_state_refresh);
		// Retries from page 1, like the empty-view handlers below.
		refreshButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Loading状态
				loadingLayout.showLoading();
				resetPage();
				requestMessages();
			}
		});

		// After an error, onError and onBefore make the loading layout clickable, so a tap on it
		// retries from page 1; a successful full page sets it unclickable again.
		loadingLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadingLayout.showLoading();
				resetPage();
				requestMessages();
			}
		});

		clearButton = (TextView) sView
				.findViewById(R.id.messages_top_bar_clear_Tv);
		clearButton.setOnClickListener(this);
		// Installed as the list's empty view below; tapping it or its button reloads page 1 the
		// same way as the error retry.
		emptyView = View.inflate(context,
				R.layout.view_empty_data_state_with_refresh, null);
		final Button emptyRefreshButton = (Button) emptyView
				.findViewById(R.id.btn_empty_state_refresh);
		emptyRefreshButton.setText("点击刷新");
		emptyView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadingLayout.showLoading();// 初始化Loading状态
				resetPage();
				requestMessages();
			}
		});
		emptyRefreshButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadingLayout.showLoading();// 初始化Loading状态
				resetPage();
				requestMessages();
			}
		});
		TextView emptyTextView = (TextView) emptyView
				.findViewById(R.id.empty_state_text);
		emptyTextView.setText("暂无消息提醒！");
		messageList.setEmptyView(emptyView);
		// Also resets paging and the list footer before the first request goes out.
		setupAdapter();
		loadingLayout.showLoading();
		/**
		 * Setup list view
		 */

		messageList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			// Pull-down refresh restarts at page 1 without showing the loading layout.
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				resetPage();
				requestMessages();
			}
		});
		messageList.setOnLoadMoreListener(new OnLoadMoreListener() {

			public void onLoadMore() {
				// Does nothing once noMoreData is set.
				loadMoreMessages();
			}
		});

		// 加载数据
		requestMessages();
		return sView;
	}

	/**
	 * 请求消息列表
	 */
	/* default */final void requestMessages() {
		// form_token and time both take the current millisecond clock, and sign and token come
		// from stored preferences, empty when absent.
		unreadCount = 0;
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + pageNumber);
		// This 20 must match the short-page threshold checked in both response handlers.
		params.put("page_size", "20");
		params.put("form_token", "" + System.currentTimeMillis());
		params.put("time", "" + System.currentTimeMillis());
		params.put("sign",
				AppPreferences.getInstance().getString("sign", ""));
		params.put("token",
				AppPreferences.getInstance().getString("token", ""));
		HttpClient.post(ApiUrls.getUserMessageUrl, params,
				new ResultCallback() {
					@Override
					public void onResponse(Object response) {
						String result = (String) response;
						handleResponse(result);
					}

					@Override
					public void onError(Request request, Exception e) {
						// Ends any pull-to-refresh, marks the footer as failed and shows the
						// clickable error layout so a tap retries.
						messageList.onRefreshComplete();
						messageList.showLoadFailed();
						ToastUtil.showToast(context,
								"系统繁忙，请稍后再试");
						loadingLayout.showError();
						loadingLayout.setClickable(true);
					}

					public void handleResponse(String result) {
						messageList.onRefreshComplete();
						loadingLayout.showContent();
						if (JsonUtils.isStatusOk(result)) {// 正常返回数据
							MessageReminder receivedMessage = new Gson()
									.fromJson(result, MessageReminder.class);
							messages = receivedMessage.data.user_message;
							if (pageNumber == 1
									&& messageAdapter.getCount() == 0) {
								messageAdapter.clear();
							}
							// Four cases: an empty first page shows the empty state; a first page
							// under 20, e.g. 7 items, replaces the rows and stops paging; a later
							// page under 20 only stops paging and adds nothing to the rows;
							// otherwise the rows are replaced by this page and pageNumber
							// advances, e.g. 20 items on page 1 make it 2.
							if (pageNumber == 1 && messages.isEmpty()) {
								// 初始化加载或其他加载，返回列表为空
								loadingLayout.showContent();
								messageAdapter.clear();
								messageList.showEmptyState();
							} else if (pageNumber == 1 && messages.size() < 20) {
								// 初始化加载返回列表小于20条，全部加载
								messageList.setAllLoaded();
								// noMoreData makes loadMoreMessages return at once until resetPage
								// clears it.
								noMoreData = true;
								messageAdapter.clear();
								messageAdapter.addAll(messages);
								loadingLayout.showContent();
							} else if (pageNumber > 1
									&& (messages.isEmpty() || messages.size() < 20)) {
								// 非初始化加载返回列表为空 或 少于20条，全部加载完毕
								messageList.setNoMoreData();
								noMoreData = true;
							} else {
								// Reached for a full page, including a full page 1; the rows are
								// replaced, not appended.
								messageAdapter.clear();
								messageAdapter.addAll(messages);
								// Page增加一页
								pageNumber++;
								// With content showing, taps on the loading layout no longer
								// trigger a reload.
								loadingLayout.setClickable(false);
								// List loads and mark-read pass true here; clearMessages passes
								// false.
								EventBus.getDefault().post(
										new EventUnReadNum(unreadCount, true));
							}
						} else {
							loadingLayout.setClickable(true);
							// A non-OK status puts the server's message code through ErrorMessages
							// for the toast and leaves the layout clickable for a retry.
							String errorCode = JsonUtils.getMessage(result);
							ToastUtil.showToast(context,
									ErrorMessages.getErrorMessage(errorCode));
						}
					}

					@Override
					public boolean onBefore(Request request, Context id) {
						// With no network it shows the network error image and text and returns
						// false; the returned flag tells HttpClient whether the check passed.
						boolean isNetworkAvailable = NetworkUtils
								.isNetworkAvailable(context);
						if (!isNetworkAvailable) {
							loadingLayout.showError();
							loadingLayout.setClickable(true);
							ToastUtil.showToast(context,
									"网络连接失败，请检查一下网络设置");
							errorImage
									.setImageResource(R.drawable.load_ng_network);
							errorText.setText("网络连接失败，请检查一下网络设置");
						}
						return isNetworkAvailable;
					}
				}
				, "message_reminder_data_request", context);
	}

	/**
	 * 加载更多消息
	 */
	/* default */final void loadMoreMessages() {
		// Guard stops requests after a short page; resetPage is the only place in this class that
		// clears the flag.
		if (noMoreData) {
			return;
		}
		// Shows the list's refresh indicator, which onRefreshComplete in either callback ends.
		messageList.showRefreshing();
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + pageNumber);
		params.put("page_size", "20");
		params.put("form_token", "" + System.currentTimeMillis());
		params.put("time", "" + System.currentTimeMillis());
		params.put("sign",
				AppPreferences.getInstance().getString("sign", ""));
		params.put("token",
				AppPreferences.getInstance().getString("token", ""));
		HttpClient.post(ApiUrls.getUserMessageUrl, params,
				new ResultCallback() {
					@Override
					public void onResponse(Object response) {
						String result = (String) response;
						handleResponse(result);
					}

					@Override
					public void onError(Request request, Exception e) {
						messageList.onRefreshComplete();
						messageList.showLoadFailed();
						ToastUtil.showToast(context,
								"系统繁忙，请稍后再试");
						loadingLayout.showError();
						loadingLayout.setClickable(true);
					}

					public void handleResponse(String result) {
						messageList.onRefreshComplete();
						if (JsonUtils.isStatusOk(result)) {// 正常返回数据
							Gson gson = new Gson();
							try {
								List<MessageReminder.Data.UserMessage> newMessages = gson
										.fromJson(result,
												MessageReminder.class).data.user_message;
								// This branch needs pageNumber above 1; at page 1 any result takes
								// the append branch. Example: messages holds 20 and pageNumber is
								// 2; a page of 20 makes 40 rows and pageNumber 3, then a page of 5
								// makes 45 rows and sets noMoreData.
								if (pageNumber > 1
										&& (newMessages.isEmpty() || newMessages
												.size() < 20)) {
									messageList.setNoMoreData();
									noMoreData = true;
									messages.addAll(newMessages);
									messageAdapter.replaceAll(messages);
									// Returning here skips the showContent and setClickable calls
									// after the try block.
									return;
								} else {
									// Appends into the list last set by requestMessages, then
									// hands the whole list to the adapter.
									messages.addAll(newMessages);
									messageAdapter.replaceAll(messages);
									// 加载完毕,Page+1
									pageNumber++;
									ToastUtil.showToast(context, "加载完毕！");
									EventBus.getDefault().post(
											new EventUnReadNum(unreadCount,
													true));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							loadingLayout.showContent();
							loadingLayout.setClickable(false);
						} else {
							loadingLayout.setClickable(true);
							String errorCode = JsonUtils.getMessage(result);
							ToastUtil.showToast(context,
									ErrorMessages.getErrorMessage(errorCode));
						}
					}

					@Override
					public boolean onBefore(Request request, Context id) {
						boolean isNetworkAvailable = NetworkUtils
								.isNetworkAvailable(context);
						if (!isNetworkAvailable) {
							loadingLayout.showError();
							loadingLayout.setClickable(true);
							ToastUtil.showToast(context,
									"网络连接失败，请检查一下网络设置");
							errorImage
									.setImageResource(R.drawable.load_ng_network);
							errorText.setText("网络连接失败，请检查一下网络设置");
						}
						return isNetworkAvailable;
					}
				}
				, "message_reminder_data_request", context);
	}

	private void setupAdapter() {
		// Resets paging and the list footer so the adapter starts from page 1 with no end-of-list
		// marker.
		resetPage();
		messageList.resetFooter();
		// Raw QuickAdapter; convert casts each item to UserMessage, so the list must hold nothing
		// else.
		messageAdapter = new QuickAdapter(
				context, R.layout.layout_list_item_message, messages) {
			@Override
			protected void convert(BaseAdapterHelper helper, Object item) {
				convertMessage(helper,
						(MessageReminder.Data.UserMessage) item);
			}

			protected void convertMessage(final BaseAdapterHelper helper,
					final MessageReminder.Data.UserMessage message) {
				helper.setText(R.id.layout_message_time_Tv,
						DateUtils.formatDateTime(message.create_time));
				// Message text is rendered as HTML; concatenating with an empty string turns a
				// null message into the text null rather than passing null to fromHtml.
				helper.setText(R.id.layout_message_title_Tv,
						Html.fromHtml("" + message.message));

				// is_viewed "2" marks a read message and hides the red dot; any other value, null
				// included, shows it.
				if ("2".equals(message.is_viewed)) {
					helper.setVisible(R.id.layout_message_red_hint_iv, false);
				} else {
					helper.setVisible(R.id.layout_message_red_hint_iv, true);
				}
				helper.setOnClickListener(R.id.fragment_message_subtitleLayout,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only mtype "7" messages react to a tap; their id and order_sn go
								// to checkOrderStatus.
								if ("7".equals(message.mtype)) {
									checkOrderStatus(message.id,
											message.order_sn, message);
								}
							}
						});
			}
		};
		messageList.setAdapter(messageAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.messages_top_bar_clear_Tv:// 清空
			// Checks the network before offering to clear; with no network it shows the same error
			// state as a failed list request.
			if (NetworkUtils.isNetworkAvailable(context)) {
				// A null or empty list means nothing to clear, so no confirmation dialog is shown.
				if (messages == null || messages.size() == 0) {
					ToastUtil.showToast(context, "暂无消息提醒！");
				} else {
					// The dialog is shown without a tag through the activity's support fragment
					// manager.
					ConfirmClearMessageFragment confirmClearFragment = new ConfirmClearMessageFragment(
							"您确认清空所有消息吗？");
					confirmClearFragment.setCancelable(true);
					confirmClearFragment.show(getActivity()
							.getSupportFragmentManager(), null);
				}
			} else {
				loadingLayout.showError();
				loadingLayout.setClickable(true);
				ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
				errorImage.setImageResource(R.drawable.load_ng_network);
				errorText.setText("网络连接失败，请检查一下网络设置");
			}
			break;
		}
	}

	/**
	 * 清空全部消息
	 */
	final void clearMessages() {
		// Posts the clear-all request with no page or message ids; on success it posts
		// EventUnReadNum with false and reloads page 1 to show the server's list.
		Map<String, String> params = new HashMap<String, String>();
		params.put("form_token", "" + System.currentTimeMillis());
		params.put("time", "" + System.currentTimeMillis());
		params.put("sign",
				AppPreferences.getInstance().getString("sign", ""));
		params.put("token",
				AppPreferences.getInstance().getString("token", ""));
		HttpClient.post(ApiUrls.msgClearAllUrl, params, new ResultCallback() {
			@Override
			public void onResponse(Object response) {
				String result = (String) response;
				handleResponse(result);
			}

			@Override
			public void onError(Request request, Exception e) {
				// The field stays null until some request's onBefore has created a dialog, hence
				// the check.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtil.showToast(context, "系统繁忙，请稍后再试");
			}

			public void handleResponse(String result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (JsonUtils.isStatusOk(result)) {// 正常返回数据
					EventBus.getDefault().post(
							new EventUnReadNum(unreadCount, false));
					ToastUtil.showToast(context, "清空成功！");
					loadingLayout.showLoading();
					resetPage();
					requestMessages();
				} else {
					String errorCode = JsonUtils.getMessage(result);
					ToastUtil.showToast(context,
							ErrorMessages.getErrorMessage(errorCode));
				}
			}

			@Override
			public boolean onBefore(Request request, Context id) {
				boolean isNetworkAvailable = NetworkUtils
						.isNetworkAvailable(context);
				if (isNetworkAvailable) {
					// Cancelable, so the user can dismiss it early; dismissing it does not cancel
					// the request.
					progressDialog = new MessageDialog(getActivity(), "清空消息中");
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(true);
					progressDialog.show();

				} else {
					ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
				}
				return isNetworkAvailable;
			}
		}, "message_reminder_clear_post", context);
	}

	/**
	 * 标记消息已读并打开对应的订单页面
	 * 
	 * @param messageId
	 * @param orderSn
	 */
	private void markReadAndOpen(final String messageId,
			final String orderSn, final OrderStatusVO vo) {
			// Sends the single message id under the key msgid[0] to the view endpoint; on success
			// it reloads the list and opens the order screen from vo, which checkOrderStatus has
			// already checked for null and an empty status.
			Map<String, String> params = new HashMap<String, String>();
			params.put("form_token", "" + System.currentTimeMillis());
			params.put("time", "" + System.currentTimeMillis());
			params.put("msgid[0]", messageId);
			params.put("sign",
					AppPreferences.getInstance().getString("sign", ""));
			params.put("token",
					AppPreferences.getInstance().getString("token", ""));
			HttpClient.post(ApiUrls.msgViewUrl, params, new ResultCallback() {
				@Override
				public void onResponse(Object response) {
					String result = (String) response;
					handleResponse(result);
				}
	
				@Override
				public void onError(Request request, Exception e) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					ToastUtil.showToast(context,
							"系统繁忙，请稍后再试");
				}
	
				public void handleResponse(String result) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (JsonUtils.isStatusOk(result)) {// 正常返回数据
						loadingLayout.showLoading();
						resetPage();
						requestMessages();
						// Parsing keeps the half steps 7.5 and 8.5; both are exact in binary
						// float, so the == tests below match the parsed texts "7.5" and "8.5", and
						// "4" parses to 4.0.
						float order_status_float = Float
								.parseFloat(vo.data.order_status);
						Intent intent = new Intent();
						intent.putExtra("order_sn", orderSn);
						// is_exception "1" selects the normal status table; any other value, null
						// included, goes to the exception table.
						if("1".equals(vo.data.is_exception)){
							// 非异常
							if (4.0 == order_status_float) {// 4到达交货地
								intent.setClass(context,
										ArrivedDeliveryPlaceActivity.class);
							} else if (5.0 == order_status_float) {
								// 5交货地装车 =5.0 到达交货地
								intent.setClass(context,
										TransportPrintOrderActivity.class);
							} else if (6.0 == order_status_float) {
								// 6在途中
								intent.setClass(context,
										OrderInTransportationActivity.class);
							} else if (7.0 == order_status_float) {
								// 7 到达卸货地
								intent.setClass(context,
										OrderInTransportationActivity.class);
							} else if (7.5 == order_status_float) {
								// 7.5到达中转点
								intent.setClass(context,
										OrderInTransportationActivity.class);
							} else if (8.0 == order_status_float) {
								// 8卸货地待装车 = 8 待确认签收
								intent.setClass(context,
										ConfirmSignActivity.class);
							} else if (8.5 == order_status_float) {
								// 收货地待装车待确认签收 = 8.5
								intent.setClass(context,
										OrderWaitingCheckedActivity.class);
							} else if (9.0 == order_status_float) {
								// 已签收
								intent.putExtra("is_complete_order", true);
								intent.setClass(context,
										SignedOrderActivity.class);
							}
						}else {// 异常
							// etype carries the exception type as an int; type 1 opens
							// EmptyDeclarationActivity and types 2 and 3 share
							// ExceptionDeclarationActivity.
							String exception_type = vo.data.exception_type;
							if ("1".equals(exception_type)) {
								// σ判断异常的订单属于那种类型(返空单异常)
								intent.putExtra("etype", 1);
								intent.setClass(context,
										EmptyDeclarationActivity.class);
							} else if ("2".equals(exception_type)) {
								// σ判断异常的订单属于那种类型(货损异常)
								intent.putExtra("etype", 2);
								intent.setClass(context,
										ExceptionDeclarationActivity.class);
							} else if ("3".equals(exception_type)) {
								// σ判断异常的订单属于那种类型(延迟到达异常)
								intent.putExtra("etype", 3);
								intent.setClass(context,
										ExceptionDeclarationActivity.class);
							}
						}
						// No component means no rule matched, so nothing is started and only the
						// list reload and the event happen.
						if (intent.getComponent() != null) {
							startActivity(intent);
						}
						// Posted on each successful mark-read, whether or not a screen opened.
						EventBus.getDefault().post(
								new EventUnReadNum(unreadCount, true));
					} else {
						String errorCode = JsonUtils.getMessage(result);
						ToastUtil.showToast(context,
								ErrorMessages.getErrorMessage(errorCode));
					}
				}
	
				@Override
				public boolean onBefore(Request request, Context id) {
					boolean isNetworkAvailable = NetworkUtils
							.isNetworkAvailable(context);
					if (isNetworkAvailable) {
						// Replaces the shared progressDialog field with a new dialog for this
						// request.
						progressDialog = new MessageDialog(getActivity(), "读取消息中");
						progressDialog.setCancelable(true);
						progressDialog.setCanceledOnTouchOutside(true);
						progressDialog.show();
					} else {
						ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
					}
					return isNetworkAvailable;
				}
			}, "message_reminder_read_post", context);
	}

	/**
	 * 跳转运单号对应的订单页面
	 */
	private void checkOrderStatus(final String messageId,
			final String orderSn,
			final MessageReminder.Data.UserMessage message) {
		// Asks for the status of order_sn; on a valid answer an unread message goes through
		// markReadAndOpen, which reloads the list and opens the screen, while a read message opens
		// the screen here using the same table.
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_sn", orderSn);
		params.put("form_token", "" + System.currentTimeMillis());
		params.put("time", "" + System.currentTimeMillis());
		params.put("sign",
				AppPreferences.getInstance().getString("sign", ""));
		params.put("token",
				AppPreferences.getInstance().getString("token", ""));
		HttpClient.post(ApiUrls.getOrderStatusBySnUrl, params,
				new ResultCallback() {
					@Override
					public void onResponse(Object response) {
						String result = (String) response;
						handleResponse(result);
					}

					@Override
					public void onError(Request request, Exception e) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ToastUtil.showToast(context,
								"系统繁忙，请稍后再试");
					}

					public void handleResponse(String result) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (JsonUtils.isStatusOk(result)) {// 正常返回获取订单状态
							OrderStatusVO vo = new Gson().fromJson(result,
									OrderStatusVO.class);
							// A null parse result or an empty order_status stops here, so neither
							// reaches Float.parseFloat or markReadAndOpen.
							if (vo == null) {
								ToastUtil.showToast(context, "运单数据异常，请稍后再试");
								return;
							}else if (TextUtils.isEmpty(vo.data.order_status)) {
								ToastUtil.showToast(context, "运单数据异常，请稍后再试");
								return;
							}
							// Float.parseFloat throws NumberFormatException for text that is not a
							// number, so a non-numeric status ends the handler at this point.
							float order_status_float = Float
									.parseFloat(vo.data.order_status);

							// is_viewed "2" means already read, matching the red-dot rule in the
							// adapter; any other value is marked read on the server first.
							if (!"2".equals(message.is_viewed)) {// 消息未读之状态判断
								markReadAndOpen(messageId, orderSn, vo);
							} else {// 消息已读之状态判断
								Intent intent = new Intent();
								intent.putExtra("order_sn", orderSn);
								// This table must be kept in step with the one in markReadAndOpen.
								if("1".equals(vo.data.is_exception)){
									// 非异常
									if (4.0 == order_status_float) {// 4到达交货地
										intent.setClass(
												context,
												ArrivedDeliveryPlaceActivity.class);
									} else if (5.0 == order_status_float) {
										// 5交货地装车
										// =5.0 到达交货地
										intent.setClass(
												context,
												TransportPrintOrderActivity.class);
									} else if (6.0 == order_status_float) {
										// 6在途中
										intent.setClass(
												context,
												OrderInTransportationActivity.class);
									} else if (7.0 == order_status_float) {
										// 7 到达卸货地
										intent.setClass(
												context,
												OrderInTransportationActivity.class);
									} else if (7.5 == order_status_float) {
										// 7.5到达中转点
										intent.setClass(
												context,
												OrderInTransportationActivity.class);
									} else if (8.0 == order_status_float) {
										// 8卸货地待装车 = 8 待确认签收
										intent.setClass(context,
												ConfirmSignActivity.class);
									} else if (8.5 == order_status_float) {
										// 收货地待装车待确认签收 = 8.5
										intent.setClass(context, OrderWaitingCheckedActivity.class);
									} else if (9.0 == order_status_float) {
										// 已签收
										intent.putExtra("is_complete_order",
												true);
										intent.setClass(context,
												SignedOrderActivity.class);
									}
								}else {// 异常
									// Same exception table as markReadAndOpen: types 2 and 3 both
									// go to ExceptionDeclarationActivity and are told apart by
									// etype.
									String exception_type = vo.data.exception_type;
									if ("1".equals(exception_type)) {
										// σ判断异常的订单属于那种类型(返空单异常)
										intent.putExtra("etype", 1);
										intent.setClass(context,
												EmptyDeclarationActivity.class);
									} else if ("2".equals(exception_type)) {
										// σ判断异常的订单属于那种类型(货损异常)
										intent.putExtra("etype", 2);
										intent.setClass(
												context,
												ExceptionDeclarationActivity.class);
									} else if ("3".equals(exception_type)) {
										// σ判断异常的订单属于那种类型(延迟到达异常)
										intent.putExtra("etype", 3);
										intent.setClass(
												context,
												ExceptionDeclarationActivity.class);
									}
								}
								// Unlike markReadAndOpen, this path posts no EventUnReadNum and
								// does not reload the list.
								if (intent.getComponent() != null) {
									startActivity(intent);
								}
							}
						} else {// 失败获取订单状态
							String errorCode = JsonUtils.getMessage(result);
							ToastUtil.showToast(context,
									ErrorMessages.getErrorMessage(errorCode));
						}
					}

					@Override
					public boolean onBefore(Request request, Context id) {
						boolean isNetworkAvailable = NetworkUtils
								.isNetworkAvailable(context);
						// The status dialog appears only when the network check passes; both
						// callbacks dismiss it.
						if (isNetworkAvailable) {
							progressDialog = new MessageDialog(getActivity(),
									"状态判断中");
							progressDialog.setCancelable(true);
							progressDialog.setCanceledOnTouchOutside(true);
							progressDialog.show();
						} else {
							ToastUtil.showToast(context, "网络连接失败，请检查一下网络设置");
						}
						return isNetworkAvailable;
					}
				}, "get_order_status_by_sn", context);
	}
}
