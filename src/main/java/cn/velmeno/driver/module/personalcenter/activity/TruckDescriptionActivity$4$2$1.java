package cn.velmeno.driver.module.personalcenter.activity;

import android.view.View;

import cn.velmeno.driver.model.TruckDescription;

/**
 * Toggles one server item in or out of the selection.
 */
class TruckDescriptionActivity$4$2$1 implements View.OnClickListener {
    final TruckDescriptionActivity$4$2 outer;

    final TruckDescription.Data.Item item;

    TruckDescriptionActivity$4$2$1(TruckDescriptionActivity$4$2 outer, TruckDescription.Data.Item item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (this.outer.outer.activity.selectedItems.contains(this.item)) {
            this.outer.outer.activity.selectedItems.remove(this.item);
        } else {
            this.outer.outer.activity.selectedItems.add(this.item);
        }

        // Submit is enabled exactly when at least one item stays selected after the toggle.
        if (this.outer.outer.activity.selectedItems != null && this.outer.outer.activity.selectedItems.size() > 0) {
            this.outer.outer.activity.submitButton.setEnabled(true);
        } else {
            this.outer.outer.activity.submitButton.setEnabled(false);
        }
    }
}
