/*
 * Keeps one static Toast, so every call updates and re-shows that same toast.
 */
package cn.velmeno.driver.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * toast util
 */
public class ToastUtil {
    public static Toast toast = null;

    public static void showToast(Context context, String message) {
        // The first call's context builds the toast; later calls only change its text and
        // duration.
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        } else {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    /**
     * Only drops the reference, so the next showToast builds a new toast.
     */
    public static void cancelToast() {
        if (toast != null)
            toast = null;
    }
}
