package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

/**
 * Retry handler for the loading layout.
 */
class TruckDescriptionActivity$1 implements View.OnClickListener {
    final TruckDescriptionActivity activity;

    TruckDescriptionActivity$1(TruckDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.loadingLayout.showLoading();
        this.activity.loadDescriptions();
    }
}
