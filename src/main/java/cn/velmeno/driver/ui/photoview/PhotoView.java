/*
 * Draws a drawable through a matrix that combines a fit-to-view base with the user's zoom and pan.
 * Pinches scale the supplementary matrix around the pinch focus, between 1x and MAX_SCALE. Drags
 * move it only while zoomed in. Every change goes through applyMatrix, which centres or clamps the
 * image before setting it. A new drawable or a size change resets the zoom.
 */
package cn.velmeno.driver.ui.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可拖动的ImageView；单击触发performClick
 */
class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * baseMatrix fits the drawable into the view, suppMatrix holds the user's zoom and pan, and
     * drawMatrix is their product as drawn.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Total zoom, tracked separately from suppMatrix and kept between 1 and MAX_SCALE.
     */
    private float scale = 1f;

    PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so the total stays within limits. At scale 3, a gesture factor
                // of 2 is cut to 4/3, giving 4; at scale 1, a factor of 0.5 becomes 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Uses only confirmed single taps, so the first tap of a double tap does not
                // click.
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // Scroll distances are the previous position minus the current one, hence the
                    // negation to follow the finger.
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so a pinch and a drag can happen in the same gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed in, drags pan the photo instead of turning the page.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        // Consumes every event so the detectors receive the whole gesture from down to up.
        return true;
    }

    private void resetMatrix() {
        Drawable drawable = getDrawable();
        // A width of 0 means the view is not laid out yet; onSizeChanged calls this again once it
        // is.
        if (drawable == null || getWidth() == 0) {
            return;
        }
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // CENTER keeps the aspect ratio and centres the drawable, so at scale 1 the whole image is
        // visible.
        baseMatrix.setRectToRect(rect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        suppMatrix.reset();
        scale = 1f;
        applyMatrix();
    }

    /**
     * Keeps the photo from being dragged away from the view's edges, then shows it.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        // An image no wider than the view is centred. A wider one has any gap at either edge
        // closed. For a view 1000 wide: an image spanning 100 to 2100 gets dx -100, and one
        // spanning -500 to 800 gets dx 200.
        float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
                : Math.min(0, -rect.left) + Math.max(0, getWidth() - rect.right);
        float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
                : Math.min(0, -rect.top) + Math.max(0, getHeight() - rect.bottom);
        // Applied to suppMatrix as well, so the correction carries over to the next gesture
        // instead of being redone each time.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }
}
