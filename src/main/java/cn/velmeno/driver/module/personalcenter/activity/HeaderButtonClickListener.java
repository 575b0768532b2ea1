/*
 * Closes the given personal profile activity whenever the view it listens to is clicked.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

/**
 * 个人资料标题栏的返回按钮
 */
class HeaderButtonClickListener implements View.OnClickListener {

    private final PersonalProfileBetaSpecialVersionActivity activity;

    HeaderButtonClickListener(PersonalProfileBetaSpecialVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // finish() ends only this activity; other activities on the stack stay open.
        activity.finish();
    }
}
