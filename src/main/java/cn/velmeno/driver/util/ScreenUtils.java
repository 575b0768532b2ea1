/*
 * Screen size and dp-to-pixel conversions from the context's display metrics.
 */
package cn.velmeno.driver.util;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel, e.g. 3dp at density 1.5 gives
        // 4.5, then 5.
        return (int) (dp * density + 0.5f);
    }

}
