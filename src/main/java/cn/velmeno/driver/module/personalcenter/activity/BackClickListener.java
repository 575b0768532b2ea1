/*
 * Finishes the common-lines editing screen passed in when its title-bar back control is clicked.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

/**
 * 编辑常跑路线标题栏的返回按钮
 */
class BackClickListener implements View.OnClickListener {

    private final CommonLinesBetaActivity activity;

    BackClickListener(CommonLinesBetaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
