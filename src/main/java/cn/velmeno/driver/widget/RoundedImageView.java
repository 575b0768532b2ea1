/*
 * ImageView that clips its drawing to a rounded rectangle, or to an oval when oval is set. onDraw
 * rebuilds the clip path from the current width and height on every draw, then lets ImageView draw
 * inside it.
 */
package cn.velmeno.driver.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：绘制时按圆角矩形（或椭圆）裁剪，对任何Drawable都有效
 */
public class RoundedImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float cornerRadius;
    protected boolean oval;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The corner radius is 5dp in pixels; for example, 15px at density 3.
        cornerRadius = 5 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (oval) {
            clipPath.addOval(bounds, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // Saving and restoring the canvas keeps the clip limited to this view's own drawing.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
