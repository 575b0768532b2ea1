/*
 * Retries the personal info request on one of two profile screens. Each constructor fills one of
 * the two activity fields and leaves the other null, and onClick picks whichever is set. A click
 * first switches that screen's loading layout to its loading view, then calls its
 * requestPersonalInfo, so the spinner shows while the request runs.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

/**
 * 加载失败时点击加载区域，重新请求个人资料
 */
class LoadingClickListener implements View.OnClickListener {

    private final PersonalProfileActivity profileActivity;
    private final PersonalProfileBetaSpecialVersionActivity specialActivity;

    LoadingClickListener(PersonalProfileActivity activity) {
        this.profileActivity = activity;
        this.specialActivity = null;
    }

    LoadingClickListener(PersonalProfileBetaSpecialVersionActivity activity) {
        this.profileActivity = null;
        this.specialActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (profileActivity != null) {
            profileActivity.loadingLayout.showLoading();
            profileActivity.requestPersonalInfo();
        } else {
            specialActivity.loadingLayout.showLoading();
            specialActivity.requestPersonalInfo();
        }
    }
}
