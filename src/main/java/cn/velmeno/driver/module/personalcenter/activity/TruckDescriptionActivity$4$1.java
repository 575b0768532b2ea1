package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Context;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.BaseAdapterHelper;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.db.entity.TruckDescription;
import cn.velmeno.driver.util.ArrayUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid adapter for the local fallback list.
 */
class TruckDescriptionActivity$4$1 extends QuickAdapter {
    final TruckDescriptionActivity$4 outer;
    private final Set<String> preselectedIds = new HashSet<>();

    TruckDescriptionActivity$4$1(TruckDescriptionActivity$4 outer, Context context, int layoutResId,
                                 List data) {
        super(context, layoutResId, data);
        this.outer = outer;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, Object item) {
        bindDescription(helper, (TruckDescription) item);
    }

    protected void bindDescription(BaseAdapterHelper helper, final TruckDescription description) {
        helper.setText(R.id.item_grid_radio_button, description.getDescription());
        // Preselects rows whose id matches the codes passed in. Rows enter selectedDescs only when
        // the grid binds them, so rows never shown are not included in submitResult.
        if (outer.activity.selectedCodes != null && outer.activity.selectedCodes.length > 0 && ArrayUtils.containsMinusOne(description.getId()
                                                                                                                                    + "", outer.activity.selectedCodes) && preselectedIds.add(description.getId() + "")) {
            helper.setChecked(R.id.item_grid_radio_button, true);
            outer.activity.selectedDescs.add(description);
        }

        // A new listener is attached on every bind, bound to this row's description.
        helper.setOnClickListener(R.id.item_grid_radio_button, new TruckDescriptionActivity$4$1$1(this, description));
    }
}
