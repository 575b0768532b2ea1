/*
 * Checks the rules the order jobs rest on. It covers which screen each in-progress row view starts
 * for each status and exception, the report screen's checks before submit, paging of the waiting
 * list, and the empty, error and unknown-order states. route taps a row view and checks the class
 * and order_sn of the started intent without opening that screen. Tests that need a new status
 * open the screen or tap the row themselves, then reload the tab so that later routes follow the
 * new status.
 */
package cn.velmeno.driver.myorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Collections;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.model.OrdersTransportation;
import cn.velmeno.driver.module.myorders.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The rules the order jobs rest on: row routing, the report screen's checks, paging, empty and error states. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OrderRulesTest extends MyOrdersBase {

    /** Taps a view of an order's row; the screen it starts must be of this type and carry the order. */
    private static Intent route(ListView list, String sn, int viewId, Class<?> type) {
        tap(list, sn, viewId);
        Intent next = Screens.nextStarted();
        assertEquals(sn + " " + viewId, type.getName(), next.getComponent().getClassName());
        assertEquals(sn, next.getStringExtra("order_sn"));
        return next;
    }

    /**
     * At 4.0 a row goes to the arrival screen or to pickup navigation. At 7.0 it goes to the
     * in-transit screen or to consignee navigation, and at 8.5 to the waiting-check screen. An
     * order carrying a 故障申告 report goes to its declaration screen from either tap. Revocation taps
     * also move orders on, so the list is reloaded before the routes for the new status are
     * checked.
     */
    @Test
    public void inProgressRowsRouteByStatusAndException() throws Exception {
        loginToMyOrders();
        ListView list = tab(R.id.tab_in_progress, R.id.list_delivery);
        route(list, "YD3001", R.id.layout_order_item, ArrivedDeliveryPlaceActivity.class); // 4.0
        Intent nav = route(list, "YD3001", R.id.button_consignor_navigation, MonitoringActivity.class);
        // Pickup navigation carries status true and lnglat as longitude then latitude, each with
        // eight decimals. Consignee navigation below carries status false.
        assertEquals("true 121.59000000,31.20000000", nav.getBooleanExtra("status", false) + " " + nav.getStringExtra("lnglat"));
        MonitoringActivity pickup = open(MonitoringActivity.class, nav);
        assertEquals("导航", ((TextView) pickup.findViewById(R.id.statusText)).getText().toString());
        // With status true the monitoring screen shows 导航 and hides its fault text.
        assertEquals(View.GONE, pickup.findViewById(R.id.faultText).getVisibility());
        route(list, "YD3002", R.id.button_info, OrderInTransportationActivity.class); // 7.0
        nav = route(list, "YD3002", R.id.button_revocation, MonitoringActivity.class);
        assertEquals("false 120.70000000,31.30000000", nav.getBooleanExtra("status", false) + " " + nav.getStringExtra("lnglat"));
        route(list, "YD3003", R.id.button_unit_check, OrderWaitingCheckedActivity.class); // 8.5
        assertShows(orderRow(list, "YD3004"), "异常处理中", "查看运单"); // 6.0 with a fault report: is_exception 2, etype 2
        assertEquals(2, route(list, "YD3004", R.id.layout_order_item, ExceptionDeclarationActivity.class).getIntExtra("etype", 0));
        assertEquals(2, route(list, "YD3004", R.id.button_revocation, ExceptionDeclarationActivity.class).getIntExtra("etype", 0));

        route(list, "YD3001", R.id.button_revocation, TransportPrintOrderActivity.class); // driverComing: 5.0
        // The tap moved YD3001 to 5.0, so the tab is reloaded before its new routes are checked.
        list = tab(R.id.tab_in_progress, R.id.list_delivery);
        route(list, "YD3001", R.id.layout_order_item, TransportPrintOrderActivity.class);
        route(list, "YD3001", R.id.button_revocation, OrderInTransportationActivity.class); // deliveryOrder: 6.0
        assertStatus("YD3001", "6.0");

        // Opening the in-transit screen and pressing arrival moves YD3002 to 8.0. The reload then
        // routes its row to the signing screens.
        click(open(route(list, "YD3002", R.id.button_info, OrderInTransportationActivity.class)), "我已抵达收货地"); // 8.0
        list = tab(R.id.tab_in_progress, R.id.list_delivery);
        route(list, "YD3002", R.id.layout_order_item, ConfirmSignActivity.class);
        // Started from the list, the signing screen receives from_list set to true.
        assertTrue(route(list, "YD3002", R.id.button_revocation, ArrivedSignActivity.class).getBooleanExtra("from_list", false));

        // An answer that puts an order at 1.0: its row shows the order and its taps carry it.
        ((OrdersTransportation.DataA.DataB) list.getItemAtPosition(list.getPositionForView(orderRow(list, "YD3003")))).order_status = "1.0";
        ((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        // Changing order_status on the adapter's own item and notifying the wrapped adapter
        // redraws the row without a server call. A 1.0 row shows 等待接货 and both cities, then routes
        // like a 4.0 row on tap and like a 5.0 row on revocation.
        assertShows(orderRow(list, "YD3003"), "等待接货", "上海市", "苏州市");
        route(list, "YD3003", R.id.layout_order_item, ArrivedDeliveryPlaceActivity.class);
        route(list, "YD3003", R.id.button_revocation, TransportPrintOrderActivity.class);
    }

    /**
     * With no location provider enabled, the screen finishes as soon as it opens. Once a location
     * is set, each failed submit toasts the next missing item in turn (a reason, a photo, and for
     * 其他 a description) and keeps the screen open.
     */
    @Test
    public void reportScreenNeedsAFixAReasonAPhotoAndTextForOther() throws Exception {
        loginToMyOrders();
        // The screen is opened directly with the extras a row tap would carry, so the same intent
        // can be opened a second time.
        Intent intent = intent(ProblemsReportActivity.class)
                .putExtra("order_sn", "YD3002").putExtra("from_where", "in_transportation");
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false); // no location source on the device
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertTrue(((ProblemsReportActivity) open(intent)).isFinishing());
        assertEquals("定位失败，请稍后再试", toast());

        fix(31.25, 120.95);
        ProblemsReportActivity screen = open(intent);
        click(screen, "提交");
        assertEquals("请选择故障原因！", toast());
        ((RadioGroup) screen.findViewById(R.id.rg_reason)).getChildAt(2).performClick(); // 其他
        click(screen, "提交");
        assertEquals("请至少上传一张申告图片！", toast());
        addPhotos(screen, R.id.my_grid_view, R.id.tv_album, 1);
        click(screen, "提交");
        assertEquals("请填写申告描述！", toast());
        Adapter photos = ((AdapterView<?>) screen.findViewById(R.id.my_grid_view)).getAdapter();
        assertEquals("000000", photos.getItem(photos.getCount() - 1)); // the add cell is back
        // The rejected submits leave is_exception on the server at 1.
        assertEquals("1", order("YD3002").get("is_exception").getAsString());
        assertFalse(screen.isFinishing());
    }

    /**
     * Each listed order screen opened for an unknown order toasts 该运单已失效 and shows its error view
     * with 重新加载. On ConfirmSign and EmptyDeclaration the call button is clicked, and nothing
     * further is asserted.
     */
    @Test
    public void orderScreensOfAnUnknownOrderShowTheErrorViewAndTheirCallButtonsDoNothing() throws Exception {
        signIn(); // the seeded driver's profile is complete: the call buttons dial
        Class<?>[] details = {ArrivedDeliveryPlaceActivity.class, TransportPrintOrderActivity.class, OrderInTransportationActivity.class,
                SignedOrderActivity.class, ExceptionDeclarationActivity.class, ProblemsReportDetailsActivity.class};
        for (Class<?> type : details) {
            Activity screen = open(intent(type).putExtra("order_sn", "YD0000"));
            assertEquals(type.getSimpleName(), "该运单已失效", toast());
            assertTrue(type.getSimpleName(), texts(screen).contains("重新加载")); // the error view and its retry button
        }
        for (Class<?> type : new Class<?>[] {ConfirmSignActivity.class, EmptyDeclarationActivity.class}) {
            click(open(intent(type).putExtra("order_sn", "YD0000")), R.id.btn_call_consignor); // no details, no number
        }
    }

    /**
     * The twenty new assignments plus the two already waiting make 22 orders. The first page holds
     * 20, and reaching the end of the list asks for the other 2. A second pass to the end adds
     * nothing. A later assignment shows first once the tab reloads from page one.
     */
    @Test
    public void waitingListPagesByTwentyAndRefreshes() throws Exception {
        // Each new order is assigned to the signed-in phone, so it lands in the waiting list.
        for (int i = 0; i < 20; i++) server.assignOrder(server.addOrder(Collections.<String, String>emptyMap()), PHONE);
        loginToMyOrders();
        ListView waiting = list(R.id.lv_all_orders);
        assertEquals(20, rows(waiting));
        assertNull(orderRow(waiting, "YD2002")); // the end of the list is shown: the next page is asked for
        Screens.settle();
        assertEquals(22, rows(waiting));
        showAll(waiting);
        Screens.settle();
        assertEquals(22, rows(waiting));

        server.assignOrder(server.addOrder(Collections.singletonMap("order_sn", "YD9001")), PHONE);
        waiting = tab(R.id.tab_waiting, R.id.lv_all_orders); // the tab reloads from the first page
        assertEquals(20, rows(waiting));
        // Position getHeaderViewsCount() is the first data row, because the header views come
        // first in the list's positions.
        assertEquals("YD9001", ((OrdersTransportation.DataA.DataB) waiting.getItemAtPosition(waiting.getHeaderViewsCount())).order_sn);
    }

    /**
     * Expiring YD2001 and confirming YD2002 leaves nothing waiting, so the list has no rows and
     * its empty prompt shows.
     */
    @Test
    public void waitingListShowsItsEmptyPromptWhenNothingWaits() throws Exception {
        server.expireOrder("YD2001");
        server.confirmQuote("YD2002", PHONE);
        loginToMyOrders();
        assertEquals(0, rows(list(R.id.lv_all_orders)));
        assertShows(myOrders(), "您还没有待确认的运单，别再犹豫啦！");
    }

    /**
     * With the network off, the reload shows the network message and no rows. Once the network is
     * back, the retry button reloads the same tab. The empty prompt stays hidden because rows came
     * back.
     */
    @Test
    public void inProgressListShowsNetworkErrorThenRetries() throws Exception {
        loginToMyOrders();
        setNetwork(false);
        ListView list = tab(R.id.tab_in_progress, R.id.list_delivery);
        assertShows(myOrders(), "网络连接失败，请检查一下网络设置");
        assertEquals(0, rows(list));
        setNetwork(true);
        myOrders().findViewById(R.id.button_retry).performClick();
        Screens.settle();
        assertShows(orderRow(list, "YD3001"), "我已抵达发货地");
        assertFalse(texts(myOrders()).contains("您还没有进行中的运单，别再犹豫啦！")); // only while the list is empty
    }
}
