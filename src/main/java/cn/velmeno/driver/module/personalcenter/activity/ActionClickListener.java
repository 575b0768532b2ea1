/*
 * Closes the common-lines screen when its title-bar back control is clicked, by finishing the
 * activity passed in.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

/**
 * 常跑路线标题栏的返回按钮
 */
class ActionClickListener implements View.OnClickListener {

    private final CommonLinesActivity activity;

    ActionClickListener(CommonLinesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
