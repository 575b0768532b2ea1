package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

import cn.velmeno.driver.db.entity.TruckDescription;

/**
 * Toggles one local description in or out of the selection.
 */
class TruckDescriptionActivity$4$1$1 implements View.OnClickListener {
    final TruckDescriptionActivity$4$1 outer;

    final TruckDescription description;

    TruckDescriptionActivity$4$1$1(TruckDescriptionActivity$4$1 outer, TruckDescription description) {
        this.outer = outer;
        this.description = description;
    }

    @Override
    public void onClick(View v) {
        if (this.outer.outer.activity.selectedDescs.contains(this.description)) {
            this.outer.outer.activity.selectedDescs.remove(this.description);
        } else {
            this.outer.outer.activity.selectedDescs.add(this.description);
        }

        // Submit is enabled exactly when at least one description stays selected after the toggle.
        if (this.outer.outer.activity.selectedDescs != null && this.outer.outer.activity.selectedDescs.size() > 0) {
            this.outer.outer.activity.submitButton.setEnabled(true);
        } else {
            this.outer.outer.activity.submitButton.setEnabled(false);
        }
    }
}
