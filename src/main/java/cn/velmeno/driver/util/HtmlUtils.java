package cn.velmeno.driver.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import cn.velmeno.driver.R;

/**
 * Builds HTML snippets whose img tags carry drawable resource ids as their src, together with an
 * android.text.Html ImageGetter that turns those ids back into sized drawables.
 */
public class HtmlUtils {

    public static Html.ImageGetter createImageGetter(final Context context){
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String s) {
                // Icons are drawn at 1.5 times the icon_size_normal dimension in pixels; the src
                // must be a numeric resource id, or parseInt throws.
                int size = (int) (context.getResources().getDimension(R.dimen.icon_size_normal) * 1.5);
                int i = Integer.parseInt(s);
                Drawable drawable = context.getResources().getDrawable(i);
                // The width keeps the drawable's aspect ratio at the scaled height. A width that
                // rounds down to 0 falls back to the intrinsic width.
                int width = (int) ((float)drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() * size);
                drawable.setBounds(0, 0, width == 0 ? drawable.getIntrinsicWidth() : width, size);
                return drawable;
            }
        };
    }

    public static String appendIcons(String str, boolean showIconA, boolean showIconB, boolean ShowIconC) {
        // Each enabled icon is appended after a non-breaking space, always in the order personal,
        // mobile, card.
        str = showIconA ? str + "&nbsp;<img src='" + R.drawable.icon_personal + "'/>" : str;
        str = showIconB ? str + "&nbsp;<img src='" + R.drawable.icon_mobile + "'/>" : str;
        str = ShowIconC ? str + "&nbsp;<img src='" + R.drawable.icon_card + "'/>" : str;
        return str;
    }
}
