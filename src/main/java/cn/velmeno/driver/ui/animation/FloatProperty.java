package cn.velmeno.driver.ui.animation;

import android.util.Property;

/**
 * The Property class for float type
 *
 * @param <T> The type of the animation object
 */
public abstract class FloatProperty<T> extends Property<T, Float> {

    public FloatProperty(String name) {
        super(Float.class, name);
    }


    public final void setValue(T object, Float value) {
        setValue(object, value.floatValue());
    }

    public abstract void setValue(T object, float value);

    /**
     * Animators pass a boxed value, which is unboxed through the final overload. A null value
     * throws NullPointerException.
     */
    @Override
    public void set(T object, Float value) {
        setValue(object, value);
    }

}
