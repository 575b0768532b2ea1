package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

class TruckDescriptionActivity$7 implements View.OnClickListener {
    final TruckDescriptionActivity activity;

    TruckDescriptionActivity$7(TruckDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // No result is set, so the caller receives RESULT_CANCELED.
        this.activity.finish();
    }
}
