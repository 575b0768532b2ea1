/*
 * Click handler that closes the register screen.
 */
package cn.velmeno.driver.view.activity;

import android.view.View;

/**
 * 注册界面标题栏的返回按钮
 */
class BackClickListener implements View.OnClickListener {

    private final RegisterActivity activity;

    BackClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
