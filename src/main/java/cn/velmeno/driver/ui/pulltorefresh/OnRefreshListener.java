/*
 * Pull-refresh callback; it receives the container so the caller can call onRefreshComplete.
 */
package cn.velmeno.driver.ui.pulltorefresh;

import android.view.View;

/**
 * 下拉刷新回调
 */
public interface OnRefreshListener<V extends View> {

    void onRefresh(PullToRefreshBase<V> refreshView);
}
