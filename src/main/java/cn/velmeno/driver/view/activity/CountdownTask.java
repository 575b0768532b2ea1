/*
 * TimerTask that focuses the phone field and opens the soft keyboard. It runs on the Timer thread,
 * cancels its timer so it fires only once, and posts the view work to the UI thread.
 */
package cn.velmeno.driver.view.activity;

import java.util.Timer;
import java.util.TimerTask;

import cn.velmeno.driver.util.KeyboardUtils;

/**
 * 进入界面 1 秒后在手机号输入框弹出软键盘
 */
class CountdownTask extends TimerTask {

    private final RetrievePasswordActivity activity;
    private final Timer timer;

    CountdownTask(RetrievePasswordActivity activity, Timer timer) {
        this.activity = activity;
        this.timer = timer;
    }

    @Override
    public void run() {
        // Stops the timer so no further runs follow.
        timer.cancel();
        // Views must be touched on the UI thread, not the Timer thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.phoneInput.requestFocus();
                KeyboardUtils.showSoftInput2(activity.phoneInput);
            }
        });
    }
}
