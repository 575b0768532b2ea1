package cn.velmeno.driver.ui.animation;

import android.util.Property;

/**
 * The Property class for int type
 *
 * @param <T> The type of the animation object
 */
public abstract class IntProperty<T> extends Property<T, Integer> {
    public IntProperty(String name) {
        super(Integer.class, name);
    }


    public final void setValue(T object, Integer value) {
        setValue(object, value.intValue());
    }

    public abstract void setValue(T object, int value);

    /**
     * Animators pass a boxed value, which is unboxed through the final overload. A null value
     * throws NullPointerException.
     */
    @Override
    public void set(T object, Integer value) {
        setValue(object, value);
    }
}
