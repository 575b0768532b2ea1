package cn.velmeno.driver.myorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.util.HashMap;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.myorders.activity.ArrivedDeliveryPlaceActivity;
import cn.velmeno.driver.module.myorders.activity.ArrivedSignActivity;
import cn.velmeno.driver.module.myorders.activity.ConfirmSignActivity;
import cn.velmeno.driver.module.myorders.activity.ExceptionDeclarationActivity;
import cn.velmeno.driver.module.myorders.activity.MonitoringActivity;
import cn.velmeno.driver.module.myorders.activity.OrderInTransportationActivity;
import cn.velmeno.driver.module.myorders.activity.OrderWaitingCheckedActivity;
import cn.velmeno.driver.module.myorders.activity.ProblemsReportActivity;
import cn.velmeno.driver.module.myorders.activity.TransportPrintOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** The rules the order jobs rest on: row routing, the screens' own checks, error answers, paging. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OrderRulesTest extends MyOrdersBase {

    /** Taps a view of an order's row and returns the screen it starts, which must be of this type and carry the order. */
    private Intent route(ListView list, String sn, int viewId, Class<?> type) {
        row(list, sn).findViewById(viewId).performClick();
        Screens.settle();
        Intent next = Screens.nextStarted();
        assertEquals(sn + " " + viewId, type.getName(), next.getComponent().getClassName());
        assertEquals(sn, next.getStringExtra("order_sn"));
        return next;
    }

    @Test
    public void inProgressRowsRouteByStatusAndException() {
        login();
        ListView list = tab(R.id.tab_in_progress, R.id.list_delivery);
        route(list, "YD3001", R.id.layout_order_item, ArrivedDeliveryPlaceActivity.class); // 4.0
        Intent nav = route(list, "YD3001", R.id.button_consignor_navigation, MonitoringActivity.class);
        assertEquals("true 121.59000000,31.20000000", nav.getBooleanExtra("status", false) + " " + nav.getStringExtra("lnglat"));
        route(list, "YD3002", R.id.button_info, OrderInTransportationActivity.class); // 7.0
        nav = route(list, "YD3002", R.id.button_revocation, MonitoringActivity.class);
        assertEquals("false 120.70000000,31.30000000", nav.getBooleanExtra("status", false) + " " + nav.getStringExtra("lnglat"));
        route(list, "YD3003", R.id.button_unit_check, OrderWaitingCheckedActivity.class); // 8.5
        assertTrue(texts(row(list, "YD3004")).contains("异常处理中")); // 6.0 with a fault report (etype 2)
        assertEquals(2, route(list, "YD3004", R.id.layout_order_item, ExceptionDeclarationActivity.class).getIntExtra("etype", 0));
        assertEquals(2, route(list, "YD3004", R.id.button_revocation, ExceptionDeclarationActivity.class).getIntExtra("etype", 0));

        route(list, "YD3001", R.id.button_revocation, TransportPrintOrderActivity.class); // driverComing, then 5.0
        list = tab(R.id.tab_in_progress, R.id.list_delivery);
        route(list, "YD3001", R.id.layout_order_item, TransportPrintOrderActivity.class);
        route(list, "YD3001", R.id.button_revocation, OrderInTransportationActivity.class); // deliveryOrder, then 6.0
        assertEquals("6.0", order("YD3001").get("order_status").getAsString());

        open(route(list, "YD3002", R.id.button_info, OrderInTransportationActivity.class)).findViewById(R.id.confirm_button).performClick();
        Screens.settle(); // driverReach, then 8.0
        list = tab(R.id.tab_in_progress, R.id.list_delivery);
        route(list, "YD3002", R.id.layout_order_item, ConfirmSignActivity.class);
        assertTrue(route(list, "YD3002", R.id.button_revocation, ArrivedSignActivity.class).getBooleanExtra("from_list", false));
    }

    @Test
    public void reportScreenNeedsAFixAReasonAPhotoAndTextForOther() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProblemsReportActivity.class)
                .putExtra("order_sn", "YD3002").putExtra("from_where", "in_transportation");
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false); // no location source on the device
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ProblemsReportActivity noFix = open(intent);
        assertEquals("定位失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(noFix.isFinishing());

        fix(31.25, 120.95);
        ProblemsReportActivity screen = open(intent);
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择故障原因！", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) screen.findViewById(R.id.rg_reason)).getChildAt(2).performClick(); // 其他
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("请至少上传一张申告图片！", ShadowToast.getTextOfLatestToast());
        addPhotos(screen, (AdapterView<?>) screen.findViewById(R.id.my_grid_view), R.id.tv_album, 1);
        screen.findViewById(R.id.btn_submit).performClick();
        Screens.settle();
        assertEquals("请填写申告描述！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", order("YD3002").get("is_exception").getAsString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void staleArrivalShowsTheServerRefusal() {
        login();
        ArrivedDeliveryPlaceActivity screen = open(new Intent(RuntimeEnvironment.getApplication(),
                ArrivedDeliveryPlaceActivity.class).putExtra("order_sn", "YD3002")); // already in transit (7.0)
        screen.findViewById(R.id.button1).performClick();
        Screens.settle();
        assertEquals("禁止访问", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted());
        assertEquals("7.0", order("YD3002").get("order_status").getAsString());
    }

    @Test
    public void waitingListPagesByTwentyAndRefreshes() {
        for (int i = 0; i < 20; i++) server.assignOrder(server.addOrder(new HashMap<String, String>()), PHONE);
        login();
        ListView waiting = list(R.id.lv_all_orders);
        int rows = waiting.getHeaderViewsCount() + waiting.getFooterViewsCount();
        assertEquals(20, waiting.getCount() - rows);
        assertNull(row(waiting, "YD2002")); // the end of the list is shown: the next page is asked for
        Screens.settle();
        assertEquals(22, waiting.getCount() - rows);
        showAll(waiting);
        Screens.settle();
        assertEquals(22, waiting.getCount() - rows);

        HashMap<String, String> fresh = new HashMap<>();
        fresh.put("order_sn", "YD9001");
        server.assignOrder(server.addOrder(fresh), PHONE);
        waiting = tab(R.id.tab_waiting, R.id.lv_all_orders); // the tab reloads from the first page
        assertEquals(20, waiting.getCount() - rows);
        assertEquals("YD9001", ((cn.velmeno.driver.model.OrdersTransportation.DataA.DataB) waiting.getItemAtPosition(waiting.getHeaderViewsCount())).order_sn);
    }

    @Test
    public void inProgressListShowsNetworkErrorThenRetries() {
        login();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView list = tab(R.id.tab_in_progress, R.id.list_delivery);
        assertTrue(texts(myOrders()).contains("网络连接失败，请检查一下网络设置"));
        assertNull(row(list, "YD3001"));
        shadowOf(cm).setActiveNetworkInfo(network);
        myOrders().findViewById(R.id.button_retry).performClick();
        Screens.settle();
        assertEquals(View.VISIBLE, row(list, "YD3001").getVisibility());
    }
}
