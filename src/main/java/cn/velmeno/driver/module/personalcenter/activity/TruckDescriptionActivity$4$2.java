package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Context;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.BaseAdapterHelper;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.model.TruckDescription;
import cn.velmeno.driver.util.ArrayUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid adapter for the server list. Preselection matches item.id against the codes directly.
 */
class TruckDescriptionActivity$4$2 extends QuickAdapter {
    final TruckDescriptionActivity$4 outer;
    private final Set<String> preselectedIds = new HashSet<>();

    TruckDescriptionActivity$4$2(TruckDescriptionActivity$4 outer, Context context, int layoutResId,
                                 List data) {
        super(context, layoutResId, data);
        this.outer = outer;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, Object item) {
        bindItem(helper, (TruckDescription.Data.Item) item);
    }

    protected void bindItem(BaseAdapterHelper helper, final TruckDescription.Data.Item item) {
        helper.setText(R.id.item_grid_radio_button, item.desc);
        if (outer.activity.selectedCodes != null && outer.activity.selectedCodes.length > 0 && ArrayUtils.contains(item.id
                                                                                                                           + "", outer.activity.selectedCodes) && preselectedIds.add(item.id + "")) {
            helper.setChecked(R.id.item_grid_radio_button, true);
            // Rows enter selectedItems only when the grid binds them, so unbound rows are not
            // included in submitResult.
            outer.activity.selectedItems.add(item);
        }

        helper.setOnClickListener(R.id.item_grid_radio_button, new TruckDescriptionActivity$4$2$1(this, item));
    }
}
