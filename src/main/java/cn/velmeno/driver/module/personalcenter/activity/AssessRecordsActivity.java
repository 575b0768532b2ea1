/*
 * Shows the ratings the current user has received: a list header with the average score, star
 * rating and total count, and a pull-to-refresh list of single ratings fetched 20 per page by POST
 * to the assess-history URL. loadFirstPage replaces the adapter contents with one page, while
 * loadMore appends the next page to records and hands the whole list to the adapter. Both share
 * page, noMoreData, records and adapter, and every refresh or reload tap calls resetPaging before
 * loadFirstPage. A short page sets noMoreData, so later loadMore calls return at once until paging
 * is reset.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.BaseAdapterHelper;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.AssessRecord;
import cn.velmeno.driver.model.AssessRecord.Data.AssessRecordItem;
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

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssessRecordsActivity extends BaseActivity {

    @Override
    protected void initListener() {
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        listView = (PullToRefreshListView) findViewById(R.id.my_lv);
        // AbsListView params are used because the header lives inside the list; it is added to the
        // inner ListView returned by getRefreshableView.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        View headerView = getLayoutInflater().inflate(R.layout.public_recevie_assess_recoed_item_header_view, listView,
                false);
        headerView.setLayoutParams(params);
        listView.getRefreshableView().addHeaderView(headerView);

        /** 获取头部控件的值 **/
        scoreText = (TextView) headerView.findViewById(R.id.score);
        ratingBar = (RatingBar) headerView.findViewById(R.id.assess_rb);
        countText = (TextView) headerView.findViewById(R.id.count_tv);
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        emptyText = (TextView) findViewById(R.id.empty_text);
        refreshButton = (Button) findViewById(R.id.empty_button);
        // The empty button and the loading layout both reload from page 1; the error paths make
        // the loading layout clickable, and a successful response turns that off again.
        refreshButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                resetPaging();
                loadingLayout.showLoading();
                loadFirstPage();
            }
        });
        loadingLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                resetPaging();
                loadingLayout.showLoading();
                loadFirstPage();
            }
        });
        // The adapter is built before the first request goes out, so the response handlers find it
        // ready.
        setupAdapter();
        loadingLayout.showLoading();
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                resetPaging();
                loadFirstPage();
            }
        });
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        loadFirstPage();
        inflater = getLayoutInflater();
        emptyView = inflater.inflate(R.layout.public_has_no_records_hint_view, null);
        // This local Button shadows the emptyImage field, which is an ImageView from the activity
        // layout.
        Button emptyImage = (Button) emptyView.findViewById(R.id.no_records_button);
        emptyImage.setText("点击刷新");

        emptyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // These handlers reset paging first, so the request asks for page 1, as the refresh
                // button and loading layout handlers do.
                resetPaging();
                loadingLayout.showLoading();
                loadFirstPage();
            }
        });
        emptyImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                resetPaging();
                loadingLayout.showLoading();
                loadFirstPage();
            }
        });
        TextView empty_text = (TextView) emptyView.findViewById(R.id.no_records_text);
        empty_text.setText("暂无评价记录！");
        // The inflated hint view, with its own reload handlers, is what the list shows when it has
        // no rows.
        listView.setEmptyView(emptyView);
    }

    /**
     * Puts paging back to the start: the next request asks for page 1 and loadMore is allowed
     * again.
     */
    final void resetPaging() {
        noMoreData = false;
        page = 1;
    }

    @Override
    protected void initData() {}

    boolean noMoreData;

    /**
     * 加载更多
     */
    final void loadMore() {
        // Once a short page has come back, further load-more calls do nothing until resetPaging
        // runs.
        if (noMoreData) {
            return;
        }
        listView.showRefreshing();
        Map<String, String> params = new HashMap<>();
        // page is the next page to fetch, so after a full page 1 it is 2; sign and token come from
        // preferences and are empty if not stored, and form_token and time both hold the current
        // time in milliseconds.
        params.put("page", page + "");
        params.put("page_size", 20 + "");
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        // The tag passed last is the same string as TOKEN, so onDestroy cancels this request as
        // well.
        HttpClient.post(ApiUrls.getAssessHistoryUrl, params, new ResultCallback() {

            @Override
            public void onResponse(Object response) {
                String json = (String) response;
                handleResponse(json);
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context2, "系统繁忙，请稍后再试");
                listView.onRefreshComplete();
                listView.showLoadFailed();
                // Showing the error and making the layout clickable lets a tap on it start a fresh
                // page-1 load.
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            public void handleResponse(String json) {
                listView.onRefreshComplete();
                if (!JsonUtils.isStatusOk(json)) {
                    String message = JsonUtils.getMessage(json);
                    ToastUtil.showToast(context2, ErrorMessages.getErrorMessage(message));
                } else {
                    Gson gson = new Gson();
                    try {
                        // Parsing, header updates and list updates share this try, so a malformed
                        // body or a score that Float.parseFloat rejects skips the remaining steps
                        // and leaves the list as it was.
                        assessRecord = gson.fromJson(json, AssessRecord.class);
                        scoreText.setText(assessRecord.data.assess + "分");
                        countText.setText(assessRecord.data.total);
                        ratingBar.setRating(Float.parseFloat(assessRecord.data.assess));
                        ArrayList<AssessRecordItem> data = (ArrayList<AssessRecord.Data.AssessRecordItem>) assessRecord.data.data;
                        // Example: page 1 gave 20 rows and page became 2; page 2 then returns 7
                        // rows, fewer than 20, so loading is marked finished, records grows to 27,
                        // the adapter gets all 27, and page stays 2. A full page of 20 instead
                        // falls through, is appended, and page moves to 3.
                        if (page > 1 && (data.isEmpty() || data.size() < 20)) {
                            listView.setNoMoreData();
                            noMoreData = true;
                            records.addAll(data);
                            adapter.replaceAll(records);
                            // This early return skips the showContent and setClickable calls at
                            // the end of the handler.
                            return;
                        }
                        records.addAll(data);
                        adapter.replaceAll(records);
                        page++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                loadingLayout.showContent();
                loadingLayout.setClickable(false);// 重置加载超时后点击重新加载
            };

            @Override
            public boolean onBefore(Request request, Context context) {
                // Runs before the request is sent. When offline, it puts the layout into its error
                // state and shows the offline hint in the empty image and text, and its result is
                // handed back to HttpClient.
                boolean isAvailable = NetworkUtils.isNetworkAvailable(context2);
                if (!isAvailable) {
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    ToastUtil.showToast(context2, "网络连接失败，请检查一下网络设置");
                    emptyImage.setImageResource(R.drawable.transport_empty_show);
                    emptyText.setText("网络连接失败，请检查一下网络设置");
                }
                return isAvailable;
            }

        }, "assess_records_request", context2);
    }

    AssessRecord assessRecord;

    List<AssessRecordItem> records;

    /**
     * 请求标签，用于取消请求
     */
    private static final String TOKEN = "assess_records_request";

    /**
     * 第一次加载
     */
    final void loadFirstPage() {
        listView.showRefreshing();
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("page_size", 20 + "");
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        HttpClient.post(ApiUrls.getAssessHistoryUrl, params, new ResultCallback() {

            @Override
            public void onResponse(Object response) {
                String json = (String) response;
                handleResponse(json);
            }

            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(context2, "系统繁忙，请稍后再试");
                listView.onRefreshComplete();
                listView.showLoadFailed();
                loadingLayout.showError();
                loadingLayout.setClickable(true);
            }

            public void handleResponse(String json) {
                listView.onRefreshComplete();
                loadingLayout.showContent();
                loadingLayout.showContent();
                if (!JsonUtils.isStatusOk(json)) {
                    String message = JsonUtils.getMessage(json);
                    ToastUtil.showToast(context2, ErrorMessages.getErrorMessage(message));
                } else {
                    Gson gson = new Gson();
                    try {
                        assessRecord = gson.fromJson(json, AssessRecord.class);
                        // records is replaced by the list from this response, and loadMore later
                        // appends to that same list.
                        records = assessRecord.data.data;
                        scoreText.setText(assessRecord.data.assess + "分");
                        countText.setText(assessRecord.data.total);
                        ratingBar.setRating(Float.parseFloat(assessRecord.data.assess));
                        if (page == 1 && adapter.getCount() == 0) {
                            adapter.clear();
                        }

                        // 第一页加载不出来数据，就无数据
                        if (page == 1 && records.isEmpty()) {
                            listView.showEmptyState();// 设置为空数据显示
                            adapter.clear();
                            return;
                        }

                        // Example: page 1 with 12 rows shows the 12 and sets noMoreData; with
                        // exactly 20 rows it falls through to the end, shows them, and moves page
                        // to 2 so the next loadMore asks for page 2.
                        if (page == 1 && records.size() < 20) {
                            listView.setAllLoaded();// 不足一页，已全部加载
                            noMoreData = true;
                            adapter.clear();
                            adapter.addAll(records);
                            loadingLayout.showContent();
                            return;
                        }
                        // This is reached only when page is above 1, which happens when this runs
                        // without resetPaging. The short page
                        // then ends loading without touching the adapter.
                        if (page > 1 && (records.isEmpty() || records.size() < 20)) {
                            listView.setNoMoreData();
                            noMoreData = true;
                            // 没有数据了
                            return;
                        }
                        // A full page replaces whatever the adapter held rather than adding to it.
                        adapter.clear();
                        adapter.addAll(records);
                        page++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Success turns off tap-to-reload on the loading layout; the early returns above
                // skip this step.
                loadingLayout.setClickable(false);
            };

            @Override
            public boolean onBefore(Request request, Context context) {
                boolean isAvailable = NetworkUtils.isNetworkAvailable(context2);
                if (!isAvailable) {
                    loadingLayout.showError();
                    loadingLayout.setClickable(true);
                    ToastUtil.showToast(context2, "网络连接失败，请检查一下网络设置");
                    emptyImage.setImageResource(R.drawable.transport_empty_show);
                    emptyText.setText("网络连接失败，请检查一下网络设置");
                }
                return isAvailable;
            }
        }, TOKEN, context2);
    }

    QuickAdapter<AssessRecordItem> adapter;

    private void setupAdapter() {
        // resetPaging here makes page 1 before the first request is built.
        resetPaging();
        listView.resetFooter();
        // records has not been assigned yet when the adapter is built; rows reach the adapter
        // later through addAll and replaceAll in the response handlers.
        adapter = new QuickAdapter<AssessRecord.Data.AssessRecordItem>(context2, R.layout.public_assess_record_item,
                records) {

            @Override
            protected void convert(BaseAdapterHelper helper, AssessRecordItem item) {
                RatingBar ratingBar = (RatingBar) helper.getView(R.id.assess_item_rb);
                // Each row parses its own score for the stars, and a missing create_time is
                // formatted from "0" instead.
                ratingBar.setRating(Float.parseFloat(item.val));
                helper.setText(R.id.assess_content, item.content);
                helper.setText(R.id.assess_date, item.create_time == null ? DateUtils.formatDateTime("0") : DateUtils
                        .formatDateTime(item.create_time));
            }
        };
        listView.setAdapter(adapter);
    }

    TextView emptyText;

    ImageView emptyImage;

    private Button refreshButton;

    LoadingLayout loadingLayout;

    PullToRefreshListView listView;

    /**
     * 总评价数
     */
    TextView countText;

    /**
     * 星级评价
     */
    RatingBar ratingBar;

    /**
     * 分数
     */
    TextView scoreText;

    /**
     * Next page to request, starting at 1; only a full page of 20 rows advances it.
     */
    int page = 1;

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        // Sets the layout that every lookup in initView and initListener depends on.
        setContentView(R.layout.activity_accept_assess_records);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with TOKEN, which covers both first-page and load-more
        // requests.
        HttpClient.cancel(TOKEN);
    }

    private TextView titleView;

    private Button backButton;

    private TextView rightHint;

    private LayoutInflater inflater;

    private View emptyView;

    @Override
    protected void initView() {
        // Fills the shared title bar with this screen's title and a back button that closes it,
        // and hides the hint text on the right.
        titleView = (TextView) findViewById(R.id.title_bar_title);
        backButton = (Button) findViewById(R.id.title_bar_back_button);
        rightHint = (TextView) findViewById(R.id.title_bar_hint_text);
        rightHint.setVisibility(View.GONE);
        titleView.setText("我收到的评价");
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
