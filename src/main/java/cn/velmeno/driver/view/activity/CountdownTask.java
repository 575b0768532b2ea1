package cn.velmeno.driver.view.activity;

import java.util.TimerTask;

import cn.velmeno.driver.util.KeyboardUtils;

/**
 * 进入界面 1 秒后在手机号输入框弹出软键盘
 */
class CountdownTask extends TimerTask {

    private final RetrievePasswordActivity activity;

    CountdownTask(RetrievePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.phoneInput.requestFocus();
                KeyboardUtils.showSoftInput2(activity.phoneInput);
            }
        });
    }
}
