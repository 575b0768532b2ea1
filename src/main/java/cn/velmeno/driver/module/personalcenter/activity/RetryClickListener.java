/*
 * On a click of the reload control, puts the profile screen's loading layout back into its loading
 * view and requests the personal info again.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

/**
 * 加载失败时点"重新加载"，重新请求个人资料
 */
class RetryClickListener implements View.OnClickListener {

    private final PersonalProfileActivity activity;

    RetryClickListener(PersonalProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadingLayout.showLoading();
        activity.requestPersonalInfo();
    }
}
