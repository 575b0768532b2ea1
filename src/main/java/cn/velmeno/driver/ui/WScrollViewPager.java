/*
 * ViewPager whose swiping can be switched off. While noScroll is set it neither intercepts nor
 * handles touch events, so gestures go to child views or go unhandled. Page changes through
 * setCurrentItem still pass to the ViewPager unchanged.
 */
package cn.velmeno.driver.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WScrollViewPager extends ViewPager {
    /**
     * Starts false, so swiping works until setNoScroll(true) is called.
     */
    private boolean noScroll = false;

    public WScrollViewPager(Context context) {
        super(context);
    }

    public WScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps the pager from taking the gesture, so child views keep receiving
        // it.
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
