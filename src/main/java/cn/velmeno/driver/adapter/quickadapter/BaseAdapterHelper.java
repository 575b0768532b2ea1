/*
 * Inflates a list row once and caches its child views by id, so a row the list recycles skips both
 * inflation and repeated view lookups. The constructor stores the helper in the row's tag, and get
 * reads that tag back: it reuses the helper when the row was built from the same layout, or
 * inflates a new row otherwise. All the chainable setters go through getView, so a view that is
 * found once is not searched for again.
 */
package cn.velmeno.driver.adapter.quickadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * 列表项的ViewHolder，缓存子View并提供常用的设值方法
 */
public class BaseAdapterHelper {

    /**
     * Child views keyed by view id, filled lazily by getView and kept for the life of the row.
     */
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    /**
     * Refreshed by get on every reuse, so it names the item currently bound to the row.
     */
    private int position;
    public int layoutId;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.layoutId = layoutId;
        this.position = position;
        // attachToRoot is false because the list adds the row itself; the parent is still passed
        // so the root's layout params are applied.
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.convertView.setTag(this);
    }

    /**
     * Reuses convertView only when it was inflated from the same layout.
     */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView != null) {
            // Precondition: any convertView passed in was made by this class, so its tag is a
            // BaseAdapterHelper.
            BaseAdapterHelper helper = (BaseAdapterHelper) convertView.getTag();
            // With several layouts a recycled row may hold another one; for example, a row of
            // layout A offered for an item of layout B falls through and a new row is inflated.
            if (helper.layoutId == layoutId) {
                // The cached helper still holds the row's previous position, so it is overwritten
                // here.
                helper.position = position;
                return helper;
            }
        }
        return new BaseAdapterHelper(context, parent, layoutId, position);
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.getId() == viewId ? convertView : convertView.findViewById(viewId);
            // A missing id is stored as null, so the next call searches again, and the setters
            // below throw on the null view.
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the view's real class, or a
        // ClassCastException occurs where the result is assigned.
        return (V) view;
    }

    public BaseAdapterHelper setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        // Hidden views use GONE, so they take no space in the row, unlike INVISIBLE.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * The view at viewId must implement Checkable, for example a CheckBox.
     */
    public BaseAdapterHelper setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
