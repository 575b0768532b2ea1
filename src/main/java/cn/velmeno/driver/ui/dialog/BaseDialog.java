/*
 * Base dialog that defaults to the CustomDialog theme and, in onCreate, sets its window width to
 * the screen width minus a 30dp margin on each side.
 */
package cn.velmeno.driver.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.velmeno.driver.R;
import cn.velmeno.driver.util.ScreenUtils;

/**
 * the base dialog
 */

@SuppressLint("InflateParams")
public class BaseDialog extends Dialog {
    /**
     * Kept so onCreate can convert dp and read the screen width.
     */
    private Context context;

    protected BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected BaseDialog(Context context) {
        this(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 宽度为屏幕宽度减去两侧边距
        int margin = ScreenUtils.dip2px(context, 30.0F);
        // Example: if dip2px turns 30dp into 90px, a 1080px screen gives 1080 - 2 * 90 = 900px.
        int windowWidth = ScreenUtils.getScreenWidth(context) - margin * 2;
        lp.width = windowWidth;
        // Writing the params back to the window is what applies the new width.
        dialogWindow.setAttributes(lp);
    }
}
