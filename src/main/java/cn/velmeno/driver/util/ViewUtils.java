package cn.velmeno.driver.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtils {
    /**
     * On every layout, when the keyboard is shown, scrolls view so the bottom of inputView meets
     * the bottom of the visible frame. It scrolls back to 0 when the keyboard hides. The listener
     * is never removed.
     */
    public static void keepInputVisible(final View view, final View inputView) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        view.getWindowVisibleDisplayFrame(r);
                        int screenHeight = view.getRootView().getHeight();
                        int heightDifference = screenHeight - (r.bottom);
                        // a height difference above 100 means the soft keyboard is shown
                        boolean visible = heightDifference > 100;
                        if (visible) {
                            int[] location = new int[2];
                            inputView.getLocationInWindow(location);
                            int top = location[1] + inputView.getHeight();
                            // For example, an input bottom at 1500 and a visible bottom at 1200
                            // scroll by 300. If the input is already visible, need is negative.
                            // An input inside view moves with its scroll, so its location has
                            // the scroll taken off already; one outside it does not move.
                            boolean inside = view.findViewById(inputView.getId()) == inputView;
                            int need = top + (inside ? view.getScrollY() : 0) - r.bottom;
                            view.scrollTo(0, need);
                        } else {
                            view.scrollTo(0, 0);
                        }
                    }
                });
    }
}
