/*
 * Callback for one load-more request, made after the footer switches to loading.
 */
package cn.velmeno.driver.ui.pulltorefresh;

/**
 * 滑到列表底部时加载更多的回调
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}
