/*
 * Generic list adapter that keeps its own copy of the items and binds each row through the
 * abstract convert, so subclasses write only the data binding. getView picks the layout (fixed, or
 * per item from the MultiItemTypeSupport), gets a recycled or new row holder from
 * BaseAdapterHelper.get, and passes it to convert. Every mutator changes the copied list and then
 * calls notifyDataSetChanged so the list redraws; later changes to the caller's original list are
 * not seen.
 */
package cn.velmeno.driver.adapter.quickadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：子类只需实现convert绑定数据；传入MultiItemTypeSupport时支持多种布局
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final List<T> data;
    /**
     * Used only when multiItemTypeSupport is null.
     */
    protected int layoutResId;
    protected MultiItemTypeSupport<T> multiItemTypeSupport;

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        // data is copied, and may be null on the first build.
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    public QuickAdapter(Context context, List<T> data, MultiItemTypeSupport<T> multiItemTypeSupport) {
        // Layout 0 is never inflated here, because getView asks multiItemTypeSupport for each
        // item's layout.
        this(context, 0, data);
        this.multiItemTypeSupport = multiItemTypeSupport;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when items before it are added or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Callers number their types from 1 up to the count, so one more slot is needed.
        return multiItemTypeSupport != null ? multiItemTypeSupport.getViewTypeCount() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Single-layout adapters report type 0 for every row, matching a type count of 1.
        return multiItemTypeSupport != null ? multiItemTypeSupport.getItemViewType(position, getItem(position)) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        int layoutId = multiItemTypeSupport != null ? multiItemTypeSupport.getLayoutId(position, item) : layoutResId;
        // The layout check inside get keeps a row of one layout from being bound as another.
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutId, position);
        convert(helper, item);
        return helper.getConvertView();
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);

    public void add(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes only the first item equal to item; if none matches, nothing is removed but the
        // list is still notified.
        data.remove(item);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> items) {
        // Copying first keeps this working when items is this adapter's own list or a view of it,
        // which clearing data first would otherwise empty.
        List<T> copy = new ArrayList<T>(items);
        data.clear();
        data.addAll(copy);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
