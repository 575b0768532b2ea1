/*
 * Makes RoundedImageView clip to an oval by setting oval in the constructor; a square view gives a
 * circle.
 */
package cn.velmeno.driver.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片（头像）
 */
public class CircleImageView extends RoundedImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        oval = true;
    }
}
