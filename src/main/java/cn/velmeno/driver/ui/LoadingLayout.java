/*
 * Sorts its inflated children by tag once, in onFinishInflate, into a loading view, an error view,
 * an empty view and content. Any of the three state views that the layout lacks is created there.
 * Every public show method passes one state view, or null for content, to a single private method
 * that sets the visibility of all managed children.
 */
package cn.velmeno.driver.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载状态容器：在加载中、内容、出错、无数据四种状态间切换，每次只显示其中一种。
 * 状态视图由布局中的子View提供，用android:tag区分："error"、"empty"、"loading"，其余子View为内容。
 * 布局没有提供的加载中/无数据视图在代码中创建。
 */
public class LoadingLayout extends FrameLayout {

    /**
     * Every child without one of the three tags; there can be several, and they all show and hide
     * together.
     */
    private final List<View> contentViews = new ArrayList<View>();
    private View loadingView;
    private View errorView;
    private View emptyView;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();
            // Tags are compared with equals, so they must be String tags. If two children share a
            // state tag, the later one wins and the earlier one is managed by neither list.
            if ("loading".equals(tag)) {
                loadingView = child;
            } else if ("error".equals(tag)) {
                errorView = child;
            } else if ("empty".equals(tag)) {
                emptyView = child;
            } else {
                contentViews.add(child);
            }
        }
        // Default views are added after the loop, so they never end up in contentViews. Children
        // added after inflation are not managed at all.
        if (loadingView == null) {
            ProgressBar progressBar = new ProgressBar(getContext());
            loadingView = progressBar;
            addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (emptyView == null) {
            TextView text = new TextView(getContext());
            text.setText("暂无数据");
            text.setGravity(Gravity.CENTER);
            emptyView = text;
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (errorView == null) {
            TextView text = new TextView(getContext());
            text.setText("加载失败，请点击重试");
            text.setGravity(Gravity.CENTER);
            errorView = text;
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The layout starts with only the content visible.
        showContent();
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(null);
    }

    public void showError() {
        show(errorView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    /**
     * Shows the given state view, or the content views when it is null, and hides the rest.
     */
    private void show(View state) {
        // Compared by reference: passing null hides all three state views and shows every content
        // view.
        loadingView.setVisibility(state == loadingView ? VISIBLE : GONE);
        errorView.setVisibility(state == errorView ? VISIBLE : GONE);
        emptyView.setVisibility(state == emptyView ? VISIBLE : GONE);
        for (View content : contentViews) {
            content.setVisibility(state == null ? VISIBLE : GONE);
        }
    }
}
