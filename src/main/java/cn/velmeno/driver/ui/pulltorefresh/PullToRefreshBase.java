/*
 * Vertical layout with a text header of zero height above a FrameLayout that holds the subclass's
 * content view. Touch handling tracks a drag: once the content reports it is at its top and the
 * finger has moved down past the touch slop, the container intercepts the gesture and grows the
 * header. On release, a header at least 50dp tall enters the refreshing state and calls
 * onPullRefresh and then the listener; a shorter header collapses. While refreshing no new pull
 * can start until onRefreshComplete clears the flag and collapses the header.
 */
package cn.velmeno.driver.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器：顶部是刷新头，下面是可刷新的View。内容在顶部时下拉超过刷新头高度并松手即触发onRefresh。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private final TextView headerView;
    /**
     * Release threshold in pixels, e.g. 100px at density 2.
     */
    private final int headerHeight;
    private final int touchSlop;
    /**
     * Subclasses may add views here that overlay the content.
     */
    protected final FrameLayout refreshableViewWrapper;
    private final T refreshableView;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    /**
     * True from the moment a pull starts until the finger is lifted or the gesture is cancelled.
     */
    private boolean pulling;
    /**
     * Y of the finger at ACTION_DOWN, then moved to the point where the pull started so the header
     * grows from zero.
     */
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        // The header starts collapsed; setHeaderHeight changes this same LayoutParams object.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableViewWrapper = new FrameLayout(context);
        // Called from the superclass constructor, so subclass fields are not yet initialised when
        // it runs.
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the content is scrolled to its top, so a downward drag pulls the header.
     */
    protected abstract boolean isReadyForPull();

    /**
     * Called when a pull starts a refresh, before the listener.
     */
    protected void onPullRefresh() {
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    protected boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        // Collapses the header whether or not a refresh was running.
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            startPullIfNeeded(event);
        }
        // Once pulling is true, later events in the gesture are taken from the child and go to
        // onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                // Claiming DOWN keeps MOVE and UP coming when no child consumed the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                startPullIfNeeded(event);
                if (pulling) {
                    // Half the drag distance past the start point, never negative; e.g. a 240px
                    // drag gives 120px, which reaches a 100px threshold.
                    int height = Math.max(0, (int) (event.getY() - downY) / 2);
                    setHeaderHeight(height);
                    headerView.setText(height >= headerHeight ? "释放立即刷新" : "下拉刷新");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Uses the last height set during MOVE, so the decision matches the text
                    // shown.
                    if (headerView.getLayoutParams().height >= headerHeight) {
                        refreshing = true;
                        // The header stays open at exactly the threshold height while refreshing.
                        setHeaderHeight(headerHeight);
                        headerView.setText("正在刷新…");
                        // Subclass hook runs before the listener so its own state is reset first.
                        onPullRefresh();
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startPullIfNeeded(MotionEvent event) {
        // No pull starts during a refresh, for upward or small moves, or when the content is not
        // at its top.
        if (!pulling && !refreshing && event.getY() - downY > touchSlop && isReadyForPull()) {
            pulling = true;
            // Resetting the origin keeps the slop distance from jumping the header open.
            downY = event.getY();
        }
    }

    private void setHeaderHeight(int height) {
        // The header's LayoutParams are mutated in place, so requestLayout is needed for the
        // change to take effect.
        headerView.getLayoutParams().height = height;
        headerView.requestLayout();
    }
}
