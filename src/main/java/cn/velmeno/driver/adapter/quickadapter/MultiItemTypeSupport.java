/*
 * Per-item choice of layout and view type, which QuickAdapter asks for each row.
 */
package cn.velmeno.driver.adapter.quickadapter;

/**
 * 多布局列表：按位置决定每项使用的布局和类型
 */
public interface MultiItemTypeSupport<T> {

    int getLayoutId(int position, T item);

    int getViewTypeCount();

    int getItemViewType(int position, T item);
}
