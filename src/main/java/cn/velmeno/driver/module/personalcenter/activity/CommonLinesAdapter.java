/*
 * Binds each CommonLine to one list row by writing its origin and destination names into the views
 * with ids line_from and line_to. The caller picks the row layout, which must contain both ids.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Context;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.BaseAdapterHelper;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.model.CommonLine;

import java.util.List;

/**
 * 常跑路线列表：每行显示出发地和目的地（各行布局都用 line_from、line_to 两个 id）
 */
public class CommonLinesAdapter extends QuickAdapter<CommonLine> {

    /**
     * @param host 显示列表的界面（绑定时不用）
     */
    public CommonLinesAdapter(Object host, Context context, int layoutResId, List<CommonLine> lines) {
        super(context, layoutResId, lines);
    }

    /**
     * Only the display names are shown; the place codes stay in the item for other uses.
     */
    @Override
    protected void convert(BaseAdapterHelper helper, CommonLine item) {
        helper.setText(R.id.line_from, item.from);
        helper.setText(R.id.line_to, item.to);
    }
}
