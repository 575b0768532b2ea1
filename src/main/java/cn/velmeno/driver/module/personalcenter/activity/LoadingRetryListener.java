/*
 * On click, switches the beta profile screen's loading layout back to its loading view, then asks
 * that screen to request the personal info again.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

/**
 * 加载失败时点击加载区域，重新请求个人资料
 */
class LoadingRetryListener implements View.OnClickListener {

    private final PersonalProfileBetaActivity activity;

    LoadingRetryListener(PersonalProfileBetaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadingLayout.showLoading();
        activity.requestPersonalInfo();
    }
}
