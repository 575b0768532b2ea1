/*
 * Pull-to-refresh ListView with a footer row that reports load-more state and triggers loading
 * when the list is scrolled to its end. An internal scroll listener forwards to any caller
 * listener and then checks whether the last row is visible; only the idle footer state, outside a
 * refresh, starts a load. loadMore switches the footer to loading before calling the listener, so
 * repeated scroll events do not fire it twice. Callers move the footer out of loading with the
 * show and set methods or onRefreshComplete. Tapping a failed footer retries, and starting a pull
 * refresh resets the footer to idle.
 */
package cn.velmeno.driver.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部自动加载更多的ListView。底部栏显示加载状态。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /**
     * Footer states; only FOOTER_IDLE allows automatic loading and only FOOTER_FAILED accepts a
     * tap.
     */
    private static final int FOOTER_IDLE = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_FAILED = 2;
    private static final int FOOTER_EMPTY = 3;
    private static final int FOOTER_ALL_LOADED = 4;
    private static final int FOOTER_NO_MORE = 5;

    private TextView footerText;
    private int footerState;
    private OnLoadMoreListener onLoadMoreListener;
    private AbsListView.OnScrollListener onScrollListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ListView listView = getRefreshableView();
        // The text sits in a container so that hiding it collapses the footer row.
        FrameLayout footer = new FrameLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerText.setPadding(0, padding, 0, padding);
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerState == FOOTER_FAILED) {
                    // Retry only from the failed state, so taps on other texts do nothing.
                    loadMore();
                }
            }
        });
        footer.addView(footerText, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // A non-selectable footer, so it gets no click or selection handling from the list.
        listView.addFooterView(footer, null, false);
        // Replacing this listener on the ListView directly would stop end-of-list loading;
        // setOnScrollListener on this class keeps it.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Counts only adapter rows, e.g. 22 items with 1 header and 1 footer gives 20.
                int rows = totalItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
                // With 20 rows, firstVisibleItem 15 and 7 visible give 22, which reaches
                // totalItemCount 22 and loads; an empty list never loads.
                if (footerState == FOOTER_IDLE && !isRefreshing() && rows > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
        // Sets the initial text and visibility.
        setFooterState(FOOTER_IDLE);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        // A hidden list, e.g. while the empty view shows, or a list with no children counts as at
        // the top.
        if (listView.getVisibility() != View.VISIBLE || listView.getChildCount() == 0) {
            return true;
        }
        // At the top only when the first adapter position is shown and its view is not scrolled
        // above the padding.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected void onPullRefresh() {
        // Clears any terminal or failed footer so loading can resume after the refresh.
        setFooterState(FOOTER_IDLE);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * Shown in place of the list while the adapter is empty.
     */
    public void setEmptyView(View emptyView) {
        // The empty view is layered over the list inside the wrapper; ListView then toggles which
        // of the two is visible.
        refreshableViewWrapper.addView(emptyView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        getRefreshableView().setEmptyView(emptyView);
    }

    public void addHeaderView(View view) {
        getRefreshableView().addHeaderView(view);
    }

    /**
     * The listener is called in addition to the widget's own end-of-list detection.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * Stops the header and lets a footer that was loading fire onLoadMore again. Terminal
     * footer states stay until a new request starts.
     */
    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        // Terminal states such as FOOTER_NO_MORE are left alone.
        if (footerState == FOOTER_LOADING) {
            setFooterState(FOOTER_IDLE);
        }
    }

    public void resetFooter() {
        setFooterState(FOOTER_IDLE);
    }

    public void showRefreshing() {
        // Only the footer shows loading; the header is not touched.
        setFooterState(FOOTER_LOADING);
    }

    public void showLoadFailed() {
        setFooterState(FOOTER_FAILED);
    }

    public void showEmptyState() {
        setFooterState(FOOTER_EMPTY);
    }

    public void setAllLoaded() {
        setFooterState(FOOTER_ALL_LOADED);
    }

    public void setNoMoreData() {
        setFooterState(FOOTER_NO_MORE);
    }

    private void loadMore() {
        if (onLoadMoreListener != null) {
            // Set before the callback so the callback can move the footer straight on to another
            // state; without a listener the footer stays as it was.
            setFooterState(FOOTER_LOADING);
            onLoadMoreListener.onLoadMore();
        }
    }

    private void setFooterState(int state) {
        footerState = state;
        switch (state) {
            case FOOTER_FAILED:
                footerText.setText("加载失败，点击重试");
                break;
            case FOOTER_NO_MORE:
                footerText.setText("没有更多数据");
                break;
            // Idle, loading, empty and all-loaded share this text; the last two hide it anyway.
            default:
                footerText.setText("正在加载…");
                break;
        }
        // Hiding the text with GONE collapses the footer row for the empty and all-loaded states.
        footerText.setVisibility(state == FOOTER_EMPTY || state == FOOTER_ALL_LOADED ? View.GONE : View.VISIBLE);
    }
}
