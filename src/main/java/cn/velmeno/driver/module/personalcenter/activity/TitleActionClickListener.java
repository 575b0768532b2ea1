/*
 * Click handler that finishes the PersonalProfileActivity it was built with, whichever view was
 * clicked.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

/**
 * 个人资料标题栏的返回按钮
 */
class TitleActionClickListener implements View.OnClickListener {

    private final PersonalProfileActivity activity;

    TitleActionClickListener(PersonalProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
