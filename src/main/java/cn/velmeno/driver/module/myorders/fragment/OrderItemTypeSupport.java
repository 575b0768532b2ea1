/*
 * Tells the multi-type list adapter which row layout and view type each order uses, judging from
 * order_status and the is_exception flag. layoutIdFor picks one of four layouts.
 * OrdersAdapter.bindItem switches on that same layout id to fill the row. viewTypeFor gives a
 * separate number per status, which the adapter reads through getItemViewType.
 */
package cn.velmeno.driver.module.myorders.fragment;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.MultiItemTypeSupport;
import cn.velmeno.driver.model.OrdersTransportation;

/**
 * 实现MultiItemTypeSupport接口，写一个工厂方法来决定什么类型的层使用在每个位置
 */
class OrderItemTypeSupport implements MultiItemTypeSupport<OrdersTransportation.DataA.DataB> {

    OrderItemTypeSupport(OrdersInProgressFragment fragment) {
        this.fragment = fragment;
    }

    private final OrdersInProgressFragment fragment;

    @Override
    public int getViewTypeCount() {
        return 11;
    }

    @Override
    public int getItemViewType(int position, OrdersTransportation.DataA.DataB item) {
        // The position argument is passed along but neither helper reads it; only the item decides
        // the type.
        return this.viewTypeFor(position, item);
    }

    @Override
    public int getLayoutId(int position, OrdersTransportation.DataA.DataB item) {
        return this.layoutIdFor(position, item);
    }

    public int layoutIdFor(int position, OrdersTransportation.DataA.DataB item) {
        // An is_exception of "2" sends the row to the assigned layout whatever its status, because
        // it is tested before the later status branches; OrdersAdapter then binds it as a declared
        // exception. Example: status "6.0" with is_exception "2" gets list_item_order_assigned,
        // not the in-transportation layout.
        if ("1.0".equals(item.order_status) || "2".equals(item.is_exception) || "3.0".equals(item.order_status) ) {
            return R.layout.list_item_order_assigned;
        } else if ("4.0".equals(item.order_status)) {
            return R.layout.list_item_pickup_arrived;
        } else if ("5.0".equals(item.order_status)) { // 等待出发
            return R.layout.list_item_order_assigned;
        } else if ("6.0".equals(item.order_status)) { // 装车出发
            return R.layout.list_item_order_in_transportation;
        } else if ("7.0".equals(item.order_status)) { // 正常运输中
            return R.layout.list_item_order_in_transportation;
        } else if ("7.5".equals(item.order_status)) { // 运输中，到达收货地附近
            return R.layout.list_item_order_assigned;
        } else if ("8.0".equals(item.order_status)) { // 到达收货地
            return R.layout.list_item_order_assigned;
        } else if ("8.5".equals(item.order_status)) { // 等待验收
            return R.layout.list_item_waiting_checked;
        } else {
            // Any status not listed above, including null, falls through to the in-transportation
            // layout.
            return R.layout.list_item_order_in_transportation;
        }
    }

    /**
     * The checks run in a different order from layoutIdFor: status "1.0" is tested before the
     * exception flag. So a "1.0" row with is_exception "2" gets type 1, while its layout is still
     * the assigned one.
     */
    public int viewTypeFor(int position, OrdersTransportation.DataA.DataB item) {
        if ("1.0".equals(item.order_status)) {
            return 1;
        } else if ("2".equals(item.is_exception)) {
            return 2;
        } else if ("3.0".equals(item.order_status)) {
            return 3;
        } else if ("4.0".equals(item.order_status)) {
            return 4;
        } else if ("5.0".equals(item.order_status)) {
            return 5;
        } else if ("6.0".equals(item.order_status)) {
            return 6;
        } else if ("7.0".equals(item.order_status)) {
            return 7;
        } else if ("7.5".equals(item.order_status)) {
            return 8;
        } else if ("8.0".equals(item.order_status)) {
            return 9;
        } else if ("8.5".equals(item.order_status)) {
            // Status "8.5" maps to 11 and the fallback maps to 10, so the numbers do not follow
            // status order at the end.
            return 11;
        } else {
            return 10;
        }
    }

}
