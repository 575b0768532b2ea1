/*
 * Saves SharedPreferences edits with apply() when the Editor interface exposes it, and with
 * commit() otherwise. The static initializer looks up the apply Method once and every call shares
 * it, so applyOrCommit only has to test it for null.
 */
package cn.velmeno.driver.module.notificationlog.compat;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Compatibility wrapper for {@link SharedPreferences.Editor#apply()} with
 * fallback to {@link SharedPreferences.Editor#commit}.
 */
public class EditorCompat {

    private static final Method applyMethod;

    static {
        applyMethod = lookupApplyMethod();
    }

    private static Method lookupApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            // fall through
        }

        return null;
    }

    public static void applyOrCommit(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                // If the reflective call throws, control falls through to commit() below, so the
                // edits are still written, synchronously.
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException unused) {
                // fall through
            } catch (IllegalAccessException unused) {
                // fall through
            }
        }
        editor.commit();
    }
}
