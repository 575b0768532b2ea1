/*
 * Finishes the special-version profile screen passed in when the page header's back button is
 * clicked, returning to the previous screen.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

/**
 * 个人资料页头的返回按钮
 */
class BackButtonListener implements View.OnClickListener {

    private final PersonalProfileBetaSpecialVersionActivity activity;

    BackButtonListener(PersonalProfileBetaSpecialVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
