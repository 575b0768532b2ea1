/*
 * Shared table of eight fixed colors, parsed once from hex strings into int color values.
 */
package cn.velmeno.driver.ui;

import android.graphics.Color;

public interface ColorPalette {
    /**
     * Interface fields are implicitly public static final; callers index this from 0 to 7.
     */
    int[] colors = new int[]{
            Color.parseColor("#D55400"),//0   橘黄
            Color.parseColor("#2B3E51"),//1   暗灰
            Color.parseColor("#00BD9C"),//2   绿
            Color.parseColor("#227FBB"),//3   蓝
            Color.parseColor("#7F8C8D"),//4   浅灰
            Color.parseColor("#FFCC5C"),//5   黄
            Color.parseColor("#FF8000"),//6   橘黄
            Color.parseColor("#1AAF5D")};//7   绿
}
