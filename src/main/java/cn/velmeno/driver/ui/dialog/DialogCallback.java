package cn.velmeno.driver.ui.dialog;

import android.app.Dialog;

/**
 * 里面只有一个方法，方法里面有两个参数
 * Dialog根据被点击的按钮返回Dialog以及当前被触发的事件的标示
 * interface definition for a callback to be invoked with a dialog which you can show() or dismiss().
 */
public interface DialogCallback {
    // 被触发的按钮：POSITIVE(正面) NEGATIVE(负面)
    int POSITIVE = 1, NEGATIVE = 2;

    /**
     * mode is POSITIVE or NEGATIVE. These are distinct bits, so 1 + 2 equals POSITIVE | NEGATIVE,
     * which is 3.
     */
    void onClick(Dialog dialog, int mode);
}
