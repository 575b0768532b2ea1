/*
 * A ViewPager whose two touch entry points turn an IllegalArgumentException from the standard
 * pager handling into a "not handled" result, leaving everything else unchanged.
 */
package cn.velmeno.driver.ui.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览ViewPager：子页面缩放时的多点触控可能让ViewPager抛出IllegalArgumentException，这里忽略它
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // Returning false means the pager does not intercept, so the event stays with the
            // child page.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // The failing event counts as unconsumed.
            return false;
        }
    }
}
