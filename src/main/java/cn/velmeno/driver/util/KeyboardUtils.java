/*
 * Soft-keyboard helpers: one asks the input method to show the keyboard for an EditText, and the
 * other tests whether a touch falls outside an EditText.
 */
package cn.velmeno.driver.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    public static void showSoftInput2(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public static boolean isTouchOutside(View view, MotionEvent event) {
        boolean result = false;
        // A null view, or any view that is not an EditText, yields false.
        if (view != null && view instanceof EditText) {
            int[] leftTop = {0, 0};
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // The bounds are exclusive, so a touch exactly on the border counts as outside. Event
            // coordinates are compared with the view's location in the window, so they must be
            // measured in the same frame.
            if ((event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom))
                result = false;
            else
                result = true;
        }
        return result;
    }

}
