/*
 * Binds each row of the in-progress orders list and wires its buttons to the next step of the
 * delivery flow. bindItem switches on the layout id that OrderItemTypeSupport chose and sets
 * status texts and colours for the row's order_status. It then calls the fragment's bindOrderItem
 * for the shared address, cargo and remark fields, and attaches listeners built around the row's
 * item. Listeners whose names end in Gated re-read the profile-completed preference on every tap;
 * when it is false, they show HintCompleteInfoFragment instead of acting. The other listeners open
 * a detail screen directly. Two gated listeners send a POST through the fragment instead of
 * opening a screen.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import cn.velmeno.driver.R;
import cn.velmeno.driver.adapter.quickadapter.BaseAdapterHelper;
import cn.velmeno.driver.adapter.quickadapter.MultiItemTypeSupport;
import cn.velmeno.driver.adapter.quickadapter.QuickAdapter;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.DateUtils;
import cn.velmeno.driver.model.OrdersTransportation;
import cn.velmeno.driver.module.myorders.activity.ArrivedDeliveryPlaceActivity;
import cn.velmeno.driver.module.myorders.activity.ArrivedSignActivity;
import cn.velmeno.driver.module.myorders.activity.ConfirmSignActivity;
import cn.velmeno.driver.module.myorders.activity.EmptyDeclarationActivity;
import cn.velmeno.driver.module.myorders.activity.ExceptionDeclarationActivity;
import cn.velmeno.driver.module.myorders.activity.MonitoringActivity;
import cn.velmeno.driver.module.myorders.activity.OrderInTransportationActivity;
import cn.velmeno.driver.module.myorders.activity.OrderWaitingCheckedActivity;
import cn.velmeno.driver.module.myorders.activity.TransportPrintOrderActivity;
import cn.velmeno.driver.module.orderssquare.fragment.HintCompleteInfoFragment;
import cn.velmeno.driver.ui.ToastUtil;

import java.util.ArrayList;

/**
 * 自定义一个继承QuickAdapter的适配器，按布局绑定运单列表项
 */
class OrdersAdapter extends QuickAdapter<OrdersTransportation.DataA.DataB> {

    /**
     * Supplies the context, startActivity, the fragment manager and the helpers bindOrderItem,
     * startTransport and arriveDelivery that bindItem and every listener use.
     */
    private final OrdersInProgressFragment fragment;

    OrdersAdapter(OrdersInProgressFragment fragment, Context context, ArrayList<OrdersTransportation.DataA.DataB> items, MultiItemTypeSupport typeSupport) {
        // typeSupport is handed to QuickAdapter, which uses it to choose the layout id that
        // bindItem later switches on.
        super(context, items, typeSupport);
        this.fragment = fragment;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, OrdersTransportation.DataA.DataB item) {
        // convert is the QuickAdapter hook called for each row being shown; all binding goes
        // through bindItem.
        bindItem(helper, item);
    }

    /**
     * Bind data to view
     *
     * @param helper
     * @param item
     */
    protected void bindItem(BaseAdapterHelper helper, final OrdersTransportation.DataA.DataB item) {
        // helper.layoutId is the layout that OrderItemTypeSupport.layoutIdFor chose for this item,
        // so each case below only sees the statuses that method sends to it.
        int layoutId = helper.layoutId;

        switch (layoutId) {
            // The assigned layout serves several statuses. is_exception "1" selects the per-status
            // branches below, "2" selects the exception branch, and any other flag value binds
            // nothing in this case.
            case R.layout.list_item_order_assigned:
                if ("1".equals(item.is_exception)) {
                    // Status 1.0 shows the same pickup-arrival texts as the 4.0 layout. Its
                    // button, however, opens the print screen directly instead of posting the
                    // arrival first.
                    if ("1.0".equals(item.order_status)) {
                        helper.setText(R.id.text_order_status, "已抵达发货地附近");
                        helper.setVisible(R.id.text_delivery_status, false);
                        helper.setVisible(R.id.text_exception, false);
                        helper.setText(R.id.button_confirm, "等待接货");
                        // #FF8000 is the colour used for every waiting state in this adapter;
                        // Color.parseColor turns the hex string into an ARGB int.
                        helper.setTextColor(R.id.button_confirm, Color.parseColor("#FF8000"));
                        helper.setText(R.id.button_revocation, "我已抵达发货地");
                        fragment.bindOrderItem(helper, item); // 添加运单子项
                        // A tap on the row opens the pickup-place details without the profile
                        // check; only the button is gated.
                        helper.setOnClickListener(R.id.layout_order_item, new OrdersAdapter.ArrivedPlaceClickListener(item));
                        helper.setOnClickListener(R.id.button_revocation, new OrdersAdapter.TransportPrintGatedClickListener(item));
                    }

                    if ("7.5".equals(item.order_status)) { // 已抵达收货地附近
                        helper.setText(R.id.text_order_status, "已抵达收货地附近");
                        helper.setVisible(R.id.text_delivery_status, false);
                        helper.setVisible(R.id.text_exception, false);
                        helper.setText(R.id.button_confirm, "等待卸货");
                        helper.setTextColor(R.id.button_confirm, Color.parseColor("#FF8000"));
                        helper.setText(R.id.button_revocation, "我已抵达收货地");
                        fragment.bindOrderItem(helper, item); // 添加运单子项
                        // The row tap and the button open the same in-transit screen; only the
                        // button path checks the profile first.
                        helper.setOnClickListener(R.id.layout_order_item, new OrdersAdapter.TransportingOrderClickListener(item));
                        helper.setOnClickListener(R.id.button_revocation, new OrdersAdapter.TransportingGatedClickListener(item));
                    }

                    if ("5.0".equals(item.order_status)) { // 已到达发货地，等待出发
                        helper.setText(R.id.text_order_status, "");
                        // driver_coming_time is shown as the time the driver reached the pickup
                        // place.
                        helper.setText(R.id.text_delivery_status, DateUtils.formatDateTime(item.driver_coming_time));
                        helper.setText(R.id.text_exception, "抵达发货地");
                        helper.setText(R.id.button_confirm, "等待出发");
                        helper.setTextColor(R.id.button_confirm, Color.parseColor("#FF8000"));
                        helper.setText(R.id.button_revocation, "开始运输");
                        fragment.bindOrderItem(helper, item); // 添加运单子项
                        helper.setOnClickListener(R.id.layout_order_item, new OrdersAdapter.TransportPrintClickListener(item));
                        // Start transport does not change screens here: it posts through
                        // fragment.startTransport, and StartTransportCallback opens the in-transit
                        // screen after an ok status.
                        helper.setOnClickListener(R.id.button_revocation, new OrdersAdapter.StartTransportGatedClickListener(item));
                    }

                    if ("6.0".equals(item.order_status) || "7.0".equals(item.order_status)) { // 正常运输中(装车出发6.0，正常运输中7.0)
                        helper.setText(R.id.text_order_status, "");
                        helper.setText(R.id.text_delivery_status, DateUtils.formatDateTime(item.load_time));
                        helper.setText(R.id.text_exception, "装车出发");
                        helper.setText(R.id.button_confirm, "正常运输中");
                        helper.setText(R.id.button_revocation, "进入导航");
                        fragment.bindOrderItem(helper, item); // 添加运单子项
                        // For these statuses, the details listener goes on button_info rather than
                        // on the whole row, as in the in-transportation layout case below.
                        helper.setOnClickListener(R.id.button_info, new OrdersAdapter.TransportingAltClickListener(item));
                        // Navigation needs the consignee coordinates, which the listener checks at
                        // tap time, not at bind time.
                        helper.setOnClickListener(R.id.button_revocation, new OrdersAdapter.ConsigneeMonitoringClickListener(item));
                    }

                    if ("8.0".equals(item.order_status)) { // 已到达收货地
                        helper.setText(R.id.text_order_status, "");
                        // driver_reach_time is shown as the time of arrival at the receiving
                        // place.
                        helper.setText(R.id.text_delivery_status, DateUtils.formatDateTime(item.driver_reach_time));
                        helper.setText(R.id.text_exception, "运抵");
                        helper.setText(R.id.button_confirm, "等待签收");
                        helper.setTextColor(R.id.button_confirm, Color.parseColor("#FF8000"));
                        helper.setText(R.id.button_revocation, "进入签收");
                        fragment.bindOrderItem(helper, item); // 添加运单子项
                        helper.setOnClickListener(R.id.layout_order_item, new OrdersAdapter.ConfirmSignClickListener(item));
                        // Sign-in through the button is gated; the row tap opens
                        // ConfirmSignActivity without the profile check.
                        helper.setOnClickListener(R.id.button_revocation, new OrdersAdapter.ArrivedSignGatedClickListener(item));
                    }

                } else if ("2".equals(item.is_exception)) {
                    // Exception rows read item.exception, so that object must be present whenever
                    // is_exception is "2".
                    helper.setText(R.id.text_order_status, "");
                    helper.setText(R.id.text_delivery_status, DateUtils.formatDateTime(item.exception.create_time));
                    helper.setText(R.id.text_exception, "提出申告");
                    // The exception description takes the place of the status text that normal
                    // rows show on this button.
                    helper.setText(R.id.button_confirm, item.exception.exception_desc);
                    helper.setTextColor(R.id.button_confirm, Color.parseColor("#FF8000"));
                    helper.setText(R.id.button_revocation, "查看运单");

                    fragment.bindOrderItem(helper, item); // 添加运单子项
                    // Both listeners route to a declaration screen by exception.etype; only the
                    // button listener checks the profile.
                    helper.setOnClickListener(R.id.layout_order_item, new OrdersAdapter.ExceptionClickListener(item));
                    helper.setOnClickListener(R.id.button_revocation, new OrdersAdapter.ExceptionGatedClickListener(item));
                }
                break;
            case R.layout.list_item_waiting_checked: // 等待验收
                // layoutIdFor sends only status 8.5 to this layout, so this guard matches every
                // row the case receives.
                if ("8.5".equals(item.order_status)) {
                    helper.setVisible(R.id.text_operator_count, true);
                    helper.setVisible(R.id.text_arrived_time, true);
                    helper.setVisible(R.id.text_waiting_carry_count, true);
                    helper.setText(R.id.text_waiting_carry_count, "签收");
                    helper.setText(R.id.text_carry_status, "等待验收");
                    helper.setTextColor(R.id.text_carry_status, Color.parseColor("#FF8000"));
                    helper.setTextColor(R.id.text_quote, Color.parseColor("#FF8000"));
                    // A missing reach time is replaced by "0" before formatting, so formatDateTime
                    // is not given null here.
                    helper.setText(R.id.text_arrived_time, DateUtils.formatDateTime(item.driver_reach_time == null?"0":item.driver_reach_time));

                    // 子项添加货物信息、时间
                    fragment.bindOrderItem(helper, item); // 添加运单子项
                    // Only the check button gets a listener; in this layout the row itself has
                    // none.
                    helper.setOnClickListener(R.id.button_unit_check, new OrdersAdapter.WaitingCheckedClickListener(item));
                }
                break;
            case R.layout.list_item_pickup_arrived: // 已抵达发货地附近
                // Status 4.0 is the only one layoutIdFor maps to this layout, so the guard matches
                // every row that arrives here.
                if ("4.0".equals(item.order_status)) {
                    helper.setText(R.id.text_order_status, "已抵达发货地附近");
                    helper.setVisible(R.id.text_delivery_status, false);
                    helper.setVisible(R.id.text_exception, false);
                    helper.setText(R.id.button_confirm, "等待接货");
                    helper.setTextColor(R.id.button_confirm, Color.parseColor("#FF8000"));
                    helper.setText(R.id.button_revocation, "我已抵达发货地");

                    // 子项添加货物信息、时间
                    fragment.bindOrderItem(helper, item); // 添加运单子项
                    helper.setOnClickListener(R.id.layout_order_item, new OrdersAdapter.ArrivedPlaceClickListener(item));
                    // The arrival button posts through fragment.arriveDelivery;
                    // ArriveDeliveryCallback opens the print screen once the server answers ok.
                    helper.setOnClickListener(R.id.button_revocation, new OrdersAdapter.ArrivedPlaceGatedClickListener(item));

                    // Navigation on this layout goes to the pickup place and uses the consignor
                    // coordinates.
                    helper.setOnClickListener(R.id.button_consignor_navigation, new OrdersAdapter.ConsignorMonitoringClickListener(item));
                }
                break;
            // This layout is also the fallback for every status layoutIdFor does not list, so it
            // binds without checking the status. Example: status "9.0" still shows the load time
            // and the in-transit texts.
            case R.layout.list_item_order_in_transportation:
                helper.setText(R.id.text_order_status, "");
                helper.setText(R.id.text_delivery_status, DateUtils.formatDateTime(item.load_time));
                helper.setText(R.id.text_exception, "装车出发");
                helper.setText(R.id.button_confirm, "正常运输中");
                helper.setText(R.id.button_revocation, "进入导航");
                fragment.bindOrderItem(helper, item); // 添加运单子项
                helper.setOnClickListener(R.id.button_info, new OrdersAdapter.TransportingClickListener(item));
                // The Alt listeners used here behave exactly like the ones set for 6.0 and 7.0
                // rows in the assigned layout.
                helper.setOnClickListener(R.id.button_revocation, new OrdersAdapter.ConsigneeMonitoringAltClickListener(item));
                break;
        }
    }

    /**
     * 已到达收货地 进入签收
     */
    final class ArrivedSignGatedClickListener implements View.OnClickListener {

        ArrivedSignGatedClickListener(OrdersTransportation.DataA.DataB item) {
            this.item = item;
        }

        private final OrdersTransportation.DataA.DataB item;

        @Override
        public void onClick(View v) {
            // The flag is read fresh from AppPreferences on every tap, defaulting to false, and
            // stored back into the fragment. Completing the profile therefore takes effect on the
            // next tap without rebinding the row.
            fragment.profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
            if (fragment.profileCompleted) {
                Intent intent = new Intent();
                intent.putExtra("order_sn", item.order_sn); // 订单号
                // Of the listeners in this adapter, only this one adds from_list to its intent.
                intent.putExtra("from_list", true);
                intent.setClass(fragment.context, ArrivedSignActivity.class);
                fragment.startActivity(intent);
            } else {
                HintCompleteInfoFragment dialogFragment = new HintCompleteInfoFragment();
                dialogFragment.setCancelable(true); // 可取消
                // A new hint dialog instance is created on each denied tap and shown on the host
                // activity's support fragment manager without a tag.
                dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * 我已抵达收货地
     */
    final class TransportingGatedClickListener implements View.OnClickListener {

        TransportingGatedClickListener(OrdersTransportation.DataA.DataB item) {
            this.item = item;
        }

        private final OrdersTransportation.DataA.DataB item;

        @Override
        public void onClick(View v) {
            // Same profile gate as ArrivedSignGatedClickListener. When it passes, this opens the
            // same screen as the ungated TransportingOrderClickListener.
            fragment.profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
            if (fragment.profileCompleted) {
                Intent intent = new Intent();
                intent.putExtra("order_sn", item.order_sn); // 订单号
                intent.setClass(fragment.context, OrderInTransportationActivity.class);
                fragment.startActivity(intent);
            } else {
                HintCompleteInfoFragment dialogFragment = new HintCompleteInfoFragment();
                dialogFragment.setCancelable(true); // 可取消
                dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * 已抵达收货地附近 - 查看订单详情
     */
    final class TransportingOrderClickListener implements View.OnClickListener {

        TransportingOrderClickListener(OrdersTransportation.DataA.DataB item) {
            this.item = item;
        }

        private final OrdersTransportation.DataA.DataB item;

        @Override
        public void onClick(View v) {
            // Ungated: opens the in-transit details for the row's order_sn, used for row taps on
            // 7.5 rows.
            Intent intent = new Intent();
            intent.putExtra("order_sn", item.order_sn); // 订单号
            intent.setClass(fragment.context, OrderInTransportationActivity.class);
            fragment.startActivity(intent);
        }
    }

    /**
     * 我已抵达发货地
     */
    final class TransportPrintGatedClickListener implements View.OnClickListener {

        /**
         * Opens the print screen for a 1.0 row, and only with a completed profile.
         */
        TransportPrintGatedClickListener(OrdersTransportation.DataA.DataB item) {
            this.item = item;
        }

        private final OrdersTransportation.DataA.DataB item;

        @Override
        public void onClick(View v) {
            // Same profile gate as the other Gated listeners; the print screen gets only the order
            // number.
            fragment.profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
            if (fragment.profileCompleted) {
                Intent intent = new Intent();
                intent.putExtra("order_sn", item.order_sn); // 订单号
                intent.setClass(fragment.context, TransportPrintOrderActivity.class);
                fragment.startActivity(intent);
            } else {
                HintCompleteInfoFragment dialogFragment = new HintCompleteInfoFragment();
                dialogFragment.setCancelable(true); // 可取消
                dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * 等待出发 - 运单详情
     */
    final class TransportPrintClickListener implements View.OnClickListener {
        private final OrdersTransportation.DataA.DataB item;

        public TransportPrintClickListener(OrdersTransportation.DataA.DataB item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Ungated counterpart of TransportPrintGatedClickListener, attached to the whole row
            // of 5.0 rows.
            Intent intent = new Intent();
            intent.putExtra("order_sn", item.order_sn); // 订单号
            intent.setClass(fragment.context, TransportPrintOrderActivity.class);
            fragment.startActivity(intent);
        }
    }

    /**
     * 正常运输中 - 运单详情
     */
    final class TransportingClickListener implements View.OnClickListener {

        TransportingClickListener(OrdersTransportation.DataA.DataB item) {
            this.item = item;
        }

        private final OrdersTransportation.DataA.DataB item;

        @Override
        public void onClick(View v) {
            // Attached to button_info in the in-transportation layout; it opens the in-transit
            // details without a profile check.
            Intent intent = new Intent();
            intent.putExtra("order_sn", item.order_sn); // 订单号
            intent.setClass(fragment.context, OrderInTransportationActivity.class);
            fragment.startActivity(intent);
        }
    }

    /**
     * 等待验收运单详情
     */
    final class WaitingCheckedClickListener implements View.OnClickListener {

        WaitingCheckedClickListener(OrdersTransportation.DataA.DataB item) {
            this.item = item;
        }

        private final OrdersTransportation.DataA.DataB item;

        @Override
        public void onClick(View v) {
            // Opens the waiting-for-check details; it is attached to button_unit_check only.
            Intent intent = new Intent();
            intent.putExtra("order_sn", item.order_sn); // 订单号
            intent.setClass(fragment.context, OrderWaitingCheckedActivity.class);
            fragment.startActivity(intent);
        }
    }

    /**
     * 正常运输中 进入导航
     */
    final class ConsigneeMonitoringAltClickListener implements View.OnClickListener {
        private final OrdersTransportation.DataA.DataB item;

        public ConsigneeMonitoringAltClickListener(OrdersTransportation.DataA.DataB item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Same profile gate as the other Gated listeners, checked before the coordinates.
            fragment.profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
            if (fragment.profileCompleted) {
                // The coordinates must be non-empty and must differ from the literal all-zero
                // pair. Otherwise a toast says navigation is impossible and no screen opens.
                if (!TextUtils.isEmpty(item.consignee_address_geo) && !"0.00000000,0.00000000".equals(item.consignee_address_geo)) {
                    Intent intent = new Intent();
                    // lnglat carries the raw coordinate string exactly as it came from the item.
                    intent.putExtra("lnglat", item.consignee_address_geo); // 目的地经纬度
                    intent.putExtra("order_sn", item.order_sn);
                    intent.setClass(fragment.context, MonitoringActivity.class);
                    fragment.startActivity(intent);
                } else {
                    ToastUtil.showToast(fragment.context, "无法获取目的地坐标，无法导航");
                }
            } else {
                HintCompleteInfoFragment dialogFragment = new HintCompleteInfoFragment();
                dialogFragment.setCancelable(true); // 可取消
                dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * 装车出发/正常运输中 进入导航
     */
    final class ConsigneeMonitoringClickListener implements View.OnClickListener {

        private final OrdersTransportation.DataA.DataB item;

        public ConsigneeMonitoringClickListener(OrdersTransportation.DataA.DataB item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Same gate and coordinate check as ConsigneeMonitoringAltClickListener; this one is
            // used on 6.0 and 7.0 rows of the assigned layout.
            fragment.profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
            if (fragment.profileCompleted) {
                if (!TextUtils.isEmpty(item.consignee_address_geo) && !"0.00000000,0.00000000".equals(item.consignee_address_geo)) {
                    Intent intent = new Intent();
                    intent.putExtra("lnglat", item.consignee_address_geo); // 目的地经纬度
                    intent.putExtra("order_sn", item.order_sn);
                    intent.setClass(fragment.context, MonitoringActivity.class);
                    fragment.startActivity(intent);
                } else {
                    ToastUtil.showToast(fragment.context, "无法获取目的地坐标，无法导航");
                }
            } else {
                HintCompleteInfoFragment dialogFragment = new HintCompleteInfoFragment();
                dialogFragment.setCancelable(true); // 可取消
                dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * 装车出发/正常运输中 运单详情
     */
    final class TransportingAltClickListener implements View.OnClickListener {
        private final OrdersTransportation.DataA.DataB item;

        public TransportingAltClickListener(OrdersTransportation.DataA.DataB item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Ungated: opens the in-transit details from button_info on 6.0 and 7.0 rows of the
            // assigned layout.
            Intent intent = new Intent();
            intent.putExtra("order_sn", item.order_sn); // 订单号
            intent.setClass(fragment.context, OrderInTransportationActivity.class);
            fragment.startActivity(intent);
        }
    }

    /**
     * 异常申告 查看运单
     */
    final class ExceptionGatedClickListener implements View.OnClickListener {
        ExceptionGatedClickListener(OrdersTransportation.DataA.DataB item) {
            this.item = item;

        }

        private final OrdersTransportation.DataA.DataB item;

        @Override
        public void onClick(View v) {
            // Same profile gate as the other Gated listeners; item.exception is only read after it
            // passes.
            fragment.profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
            if (fragment.profileCompleted) {
                // etype "1" opens the empty-declaration screen with etype 1, and "2" opens the
                // exception screen with etype 2. Every other value, null included, opens the
                // exception screen with etype 3. Example: etype "4" opens
                // ExceptionDeclarationActivity with the extra 3.
                if ("1".equals(item.exception.etype)) {
                    Intent intent = new Intent();
                    intent.putExtra("order_sn", item.order_sn); // 订单号
                    // The etype extra is put as an int, while item.exception.etype is a string.
                    intent.putExtra("etype", 1); // 异常状态
                    intent.setClass(fragment.context, EmptyDeclarationActivity.class);
                    fragment.startActivity(intent);
                } else if ("2".equals(item.exception.etype)) {
                    Intent intent = new Intent();
                    intent.putExtra("order_sn", item.order_sn); // 订单号
                    intent.putExtra("etype", 2); // 异常状态
                    intent.setClass(fragment.context, ExceptionDeclarationActivity.class);
                    fragment.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("order_sn", item.order_sn); // 订单号
                    intent.putExtra("etype", 3); // 异常状态
                    intent.setClass(fragment.context, ExceptionDeclarationActivity.class);
                    fragment.startActivity(intent);
                }
            } else {
                HintCompleteInfoFragment dialogFragment = new HintCompleteInfoFragment();
                dialogFragment.setCancelable(true); // 可取消
                dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * 异常申告 运单详情
     */
    final class ExceptionClickListener implements View.OnClickListener {
        ExceptionClickListener(OrdersTransportation.DataA.DataB item) {
            this.item = item;
        }

        private final OrdersTransportation.DataA.DataB item;

        @Override
        public void onClick(View v) {
            // Same etype routing as ExceptionGatedClickListener but without the profile check;
            // used for row taps.
            if ("1".equals(item.exception.etype)) {
                Intent intent = new Intent();
                intent.putExtra("order_sn", item.order_sn); // 订单号
                intent.putExtra("etype", 1); // 异常状态
                intent.setClass(fragment.context, EmptyDeclarationActivity.class);
                fragment.startActivity(intent);
            } else if ("2".equals(item.exception.etype)) {
                Intent intent = new Intent();
                intent.putExtra("order_sn", item.order_sn); // 订单号
                intent.putExtra("etype", 2); // 异常状态
                intent.setClass(fragment.context, ExceptionDeclarationActivity.class);
                fragment.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("order_sn", item.order_sn); // 订单号
                intent.putExtra("etype", 3); // 异常状态
                intent.setClass(fragment.context, ExceptionDeclarationActivity.class);
                fragment.startActivity(intent);
            }
        }
    }

    /**
     * 已到达收货地 等待签收 运单详情
     */
    final class ConfirmSignClickListener implements View.OnClickListener {

        ConfirmSignClickListener(OrdersTransportation.DataA.DataB item) {
            this.item = item;
        }

        private final OrdersTransportation.DataA.DataB item;

        @Override
        public void onClick(View v) {
            // Ungated: opens the sign-confirmation details for row taps on 8.0 rows.
            Intent intent = new Intent();
            intent.putExtra("order_sn", item.order_sn); // 订单号
            intent.setClass(fragment.context, ConfirmSignActivity.class);
            fragment.startActivity(intent);
        }
    }

    /**
     * 等待出发 开始运输
     */
    final class StartTransportGatedClickListener implements View.OnClickListener {

        StartTransportGatedClickListener(OrdersTransportation.DataA.DataB item) {
            this.item = item;
        }

        private final OrdersTransportation.DataA.DataB item;

        @Override
        public void onClick(View v) {
            fragment.profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
            if (fragment.profileCompleted) {
                // Posts start-transport. StartTransportCallback shows the progress dialog and, on
                // an ok status, opens the in-transit screen.
                fragment.startTransport(item.order_sn);
            } else {
                HintCompleteInfoFragment dialogFragment = new HintCompleteInfoFragment();
                dialogFragment.setCancelable(true); // 可取消
                dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * 已抵达发货地附近 我已抵达发货地
     */
    final class ArrivedPlaceGatedClickListener implements View.OnClickListener {

        public ArrivedPlaceGatedClickListener(OrdersTransportation.DataA.DataB item) {
            this.item = item;
        }

        private final OrdersTransportation.DataA.DataB item;

        @Override
        public void onClick(View v) {
            fragment.profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
            if (fragment.profileCompleted) {
                // Posts arrival at the pickup place; the move to the print screen waits for
                // ArriveDeliveryCallback.
                fragment.arriveDelivery(item.order_sn);
            } else {
                HintCompleteInfoFragment dialogFragment = new HintCompleteInfoFragment();
                dialogFragment.setCancelable(true); // 可取消
                dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * 已抵达发货地附近 运单详情
     */
    final class ArrivedPlaceClickListener implements View.OnClickListener {

        public ArrivedPlaceClickListener(OrdersTransportation.DataA.DataB item) {
            this.item = item;
        }

        private final OrdersTransportation.DataA.DataB item;

        @Override
        public void onClick(View v) {
            // Ungated: opens the pickup-place details for row taps on 1.0 and 4.0 rows.
            Intent intent = new Intent();
            intent.putExtra("order_sn", item.order_sn); // 订单号
            intent.setClass(fragment.context, ArrivedDeliveryPlaceActivity.class);
            fragment.startActivity(intent);
        }
    }

    /**
     * 发货地附近 发货地监控
     */
    final class ConsignorMonitoringClickListener implements View.OnClickListener {

        public ConsignorMonitoringClickListener(OrdersTransportation.DataA.DataB item) {
            this.item = item;
        }

        private final OrdersTransportation.DataA.DataB item;

        @Override
        public void onClick(View v) {
            fragment.profileCompleted = AppPreferences.getInstance().getBoolean("is_personal_profile_completed", false);
            if (fragment.profileCompleted) {
                // Checks the consignor coordinates rather than the consignee ones, with the same
                // empty and all-zero rule.
                if (!TextUtils.isEmpty(item.consignor_address_geo) && !"0.00000000,0.00000000".equals(item.consignor_address_geo)) {
                    Intent intent = new Intent();
                    intent.putExtra("order_sn", item.order_sn); // 订单号
                    // Only this monitoring listener adds status true; the consignee navigation
                    // listeners leave it out.
                    intent.putExtra("status", true);
                    intent.putExtra("lnglat", item.consignor_address_geo); // 发货地经纬度
                    intent.setClass(fragment.context, MonitoringActivity.class);
                    fragment.startActivity(intent);
                } else {
                    ToastUtil.showToast(fragment.context, "无法获取发货地坐标，无法导航");
                }
            } else {
                HintCompleteInfoFragment dialogFragment = new HintCompleteInfoFragment();
                dialogFragment.setCancelable(true); // 可取消
                dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), null);
            }
        }
    }

}
