/*
 * A vertical layout that animates its own content offset toward a target. Each request starts an
 * 800 ms Scroller run, and computeScroll then applies the Scroller's position frame by frame.
 */
package cn.velmeno.driver.module.v2;

import android.content.Context;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical LinearLayout that scrolls its content smoothly with a Scroller.
 */
public class ScrollLinearLayout extends LinearLayout {

    private Scroller scroller;

    public ScrollLinearLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        // With a tension of 0 the overshoot interpolator eases out without passing the target.
        scroller = new Scroller(getContext(), new OvershootInterpolator(0));
    }

    public void scrollToPoint(int x, int y) {
        // The delta is measured from the Scroller's final position, not the current offset, so the
        // view ends at the absolute point (x, y).
        smoothScrollBy(x - scroller.getFinalX(), y - scroller.getFinalY());
    }

    public void smoothScrollBy(int dx, int dy) {
        // The run starts from the previous target, so successive calls add up relative to the last
        // end point.
        scroller.startScroll(
                scroller.getFinalX(),
                scroller.getFinalY(),
                dx,
                dy,
                800
        );
        invalidate();
    }

    public final void scrollToOrigin() {scrollToPoint(0, 0);}

    public final int getScrollerCurrY() {
        return scroller.getCurrY();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the run lasts, and postInvalidate asks for the next
        // frame, so the loop stops by itself when the run ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }
}
