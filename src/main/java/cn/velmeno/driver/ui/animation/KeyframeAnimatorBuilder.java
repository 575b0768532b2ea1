package cn.velmeno.driver.ui.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.velmeno.driver.ui.animation.animator.interpolator.Easing;
import cn.velmeno.driver.ui.animation.target.AnimatedProperties;

/**
 * An easy to use animator builder
 */

public class KeyframeAnimatorBuilder {

    private List<PropertyValuesHolder> valueHolders;

    private AnimatedProperties target;

    private int repeatCount;

    private long duration;

    private Interpolator interpolator;

    public KeyframeAnimatorBuilder(AnimatedProperties target) {
        valueHolders = new ArrayList<>();
        // -1 is ValueAnimator.INFINITE, so built animators repeat until cancelled. Duration
        // defaults to 2000 ms.
        repeatCount = -1;
        duration = 2000L;
        this.target = target;
    }

    /**
     * Add float type frame
     *
     * @param fractions The fraction array
     * @param values    The float values
     * @return The animator builder
     */
    public KeyframeAnimatorBuilder addFloatKeyframes(float[] fractions, float... values) {
        // Each call adds another holder, and build() combines all of them into one animator.
        createFloatHolder(fractions, AnimatedProperties.FLOAT_VALUE, values);
        return this;
    }

    /**
     * Add int type frame
     *
     * @param fractions The float fraction array
     * @param values    The int value array
     * @return The animator builder
     */
    public KeyframeAnimatorBuilder addIntKeyframes(float[] fractions, int... values) {
        createIntHolder(fractions, AnimatedProperties.INT_VALUE, values);
        return this;
    }

    /**
     * The holder is both returned and kept for build(), so any Property can be added this way.
     */
    public PropertyValuesHolder createFloatHolder(float[] fractions, Property property, float[] values) {
        // Checked before any frame is made, so a mismatch adds nothing. For example, fractions
        // {0f, 0.5f, 1f} need exactly three values.
        checkLengths(fractions.length, values.length);
        Keyframe[] frames = new Keyframe[fractions.length];
        for (int i = 0; i < values.length; i++) {
            frames[i] = Keyframe.ofFloat(fractions[i], values[i]);
        }
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(property, frames);
        valueHolders.add(holder);
        return holder;
    }

    public PropertyValuesHolder createIntHolder(float[] fractions, Property property, int[] values) {
        checkLengths(fractions.length, values.length);
        Keyframe[] frames = new Keyframe[fractions.length];
        for (int i = 0; i < values.length; i++) {
            frames[i] = Keyframe.ofInt(fractions[i], values[i]);
        }
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(property, frames);
        valueHolders.add(holder);
        return holder;
    }

    private void checkLengths(int length1, int length2) {
        if (length1 != length2) {
            throw new IllegalStateException(String.format(Locale.getDefault(),
                    "The fractions.length must equal values.length, fraction.length[%d]," +
                            " values.length[%d]", length1, length2));
        }
    }

    /**
     * Set the animation time interpolator
     *
     * @param interpolator The interpolator
     * @return The animator builder
     */
    public KeyframeAnimatorBuilder setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /**
     * Set the interpolator created from the given easing values.
     *
     * @param values The Easing value array
     * @return The animator builder
     */
    public KeyframeAnimatorBuilder setEasingValues(float... values) {
        // Replaces any interpolator set earlier; the last setter call wins.
        setInterpolator(Easing.create(values));
        return this;
    }

    /**
     * Set the animation duration
     *
     * @param duration The duration of time
     * @return The animator builder
     */
    public KeyframeAnimatorBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Build an Animator
     *
     * @return An animator
     */
    public ObjectAnimator build() {
        // Each build makes a new animator from the holders gathered so far.
        PropertyValuesHolder[] array = new PropertyValuesHolder[valueHolders.size()];
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, valueHolders.toArray(array));
        animator.setDuration(duration);
        animator.setRepeatCount(repeatCount);
        // This is null when no interpolator was set, which the animator treats as linear.
        animator.setInterpolator(interpolator);
        return animator;
    }


}
