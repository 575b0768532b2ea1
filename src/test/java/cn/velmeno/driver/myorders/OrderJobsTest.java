/*
 * Walks the driver's order jobs end to end through the real screens: a quoted order from
 * confirmation to a signed receipt, an empty-run claim, two kinds of problem report, assigned
 * orders accepted and refused, and the ended list. Each test signs in through loginToMyOrders,
 * then alternates backend actions on server with taps on rows and buttons. openNext catches the
 * screen that each tap started. After each step the order's status or exception fields are read
 * back from the server. The report and exception helpers serve the two report tests.
 */
package cn.velmeno.driver.myorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.common.ImageGalleryActivity;
import cn.velmeno.driver.module.myorders.activity.*;
import cn.velmeno.driver.service.DestinationGeoFenceService;

import com.google.gson.JsonObject;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of the 我的订单 tab, each through the real screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OrderJobsTest extends MyOrdersBase {

    /**
     * The status moves 5.0, 6.0, 7.5, 8.0, 8.5 as each screen's button is pressed or the location
     * service acts. The receipt check then moves the order from 进行中 to the ended tab.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs: photos decode through the native graphics
    public void quotedOrderWalksFromConfirmationToSigned() throws Exception {
        String sn = "YD2002"; // quoted on in the square at 2750, waiting for the broker
        loginToMyOrders();
        tap(list(R.id.lv_all_orders), sn, R.id.rl_next_detail_layout);
        OrderDetailsActivity details = openNext(OrderDetailsActivity.class);
        assertShows(details, sn, "￥2750", "陈经理");
        assertFalse(texts(details).contains("接下此单")); // the square's details button

        // The server confirms the quote. Reloading the in-progress tab is what brings the order
        // into that list.
        server.confirmQuote(sn, PHONE);
        ListView progress = tab(R.id.tab_in_progress, R.id.list_delivery);
        assertShows(orderRow(progress, sn), "我已抵达发货地");
        tap(progress, sn, R.id.layout_order_item);
        ArrivedDeliveryPlaceActivity arrived = openNext(ArrivedDeliveryPlaceActivity.class);
        assertShows(arrived, sn, "上海市浦东新区张江路100号", "李先生");
        // Before the driver reports arrival, the arrival screen shows a single 返回 and no 开始运输.
        assertEquals(1, Collections.frequency(texts(arrived), "返回"));
        assertFalse(texts(arrived).contains("开始运输"));
        click(arrived, "我已抵达发货地");
        // Each press is checked against the server status before the next screen is opened: 5.0
        // after arrival, then 6.0 after 开始运输.
        assertStatus(sn, "5.0");
        TransportPrintOrderActivity print = openNext(TransportPrintOrderActivity.class);
        assertShows(print, sn, "13911112222");
        assertFalse(texts(print).contains("我已抵达发货地"));
        click(print, "开始运输");
        assertStatus(sn, "6.0");
        assertShows(openNext(OrderInTransportationActivity.class), sn, "江苏省苏州市工业园区星湖街88号");
        // Starting transport finishes the print screen, so going back does not return to it.
        assertTrue(print.isFinishing());

        fix(31.30, 120.70); // inside the destination fence around the consignee
        startedService(DestinationGeoFenceService.class); // started by the in-transit screen
        // Settling lets the service act on the location, and the order reaches 7.5 without any
        // tap.
        Screens.settle();
        assertStatus(sn, "7.5");
        progress = tab(R.id.tab_in_progress, R.id.list_delivery);
        assertShows(orderRow(progress, sn), "已抵达收货地附近");
        // At 7.5 the row's revocation button leads to the in-transit screen, where 我已抵达收货地 moves
        // the order to 8.0.
        tap(progress, sn, R.id.button_revocation);
        click(openNext(OrderInTransportationActivity.class), "我已抵达收货地");
        assertStatus(sn, "8.0");

        ConfirmSignActivity confirm = openNext(ConfirmSignActivity.class);
        assertShows(confirm, sn, "赵女士");
        click(confirm, "进入签收");
        ArrivedSignActivity sign = openNext(ArrivedSignActivity.class);
        // One photo is not enough. Submit asks for one unloading photo and one receipt photo, and
        // the status stays at 8.0.
        addPhotos(sign, R.id.gidview, R.id.btn_add_album, 1);
        click(sign, "提交");
        assertEquals("请各上传一张卸货图与回单图", toast());
        assertStatus(sn, "8.0");
        addPhotos(sign, R.id.gidview, R.id.btn_add_album, 1);
        // With the network off the upload fails with the network toast, and the grid again ends
        // with its add cell. Submitting again once the network is back succeeds.
        setNetwork(false);
        click(sign, "提交");
        assertEquals("网络连接失败，请检查一下网络设置", toast());
        AdapterView<?> photos = sign.findViewById(R.id.gidview);
        assertEquals("000000", photos.getAdapter().getItem(photos.getAdapter().getCount() - 1)); // the add cell is back
        setNetwork(true);
        click(sign, "提交");
        // A successful submit moves the order to 8.5 and finishes the signing screen.
        assertStatus(sn, "8.5");
        assertTrue(sign.isFinishing());

        tap(tab(R.id.tab_in_progress, R.id.list_delivery), sn, R.id.button_unit_check);
        OrderWaitingCheckedActivity checked = openNext(OrderWaitingCheckedActivity.class);
        assertShows(checked, sn, "13600001111");
        click(checked, "查看回单");
        Intent receipts = started(ImageGalleryActivity.class);
        // The gallery receives both photos uploaded above and opens on the first of the two.
        assertEquals(2, receipts.getStringArrayListExtra("images").size());
        assertShows(open(receipts), "1/2", "回单照片");

        // Once the server checks the receipt, the order appears under the ended tab as 运单完成, and
        // by the last line it has left the in-progress list.
        server.checkReceipt(sn);
        ListView ended = tab(R.id.tab_end, R.id.listView);
        assertShows(orderRow(ended, sn), "运单完成");
        tap(ended, sn, R.id.itemButton);
        openNext(SignedOrderActivity.class).findViewById(R.id.btn_review_receipt_image).performClick();
        Screens.settle();
        // The signed-order screen starts the gallery with the same image list that the
        // waiting-check screen sent.
        assertEquals(receipts.getStringArrayListExtra("images"), started(ImageGalleryActivity.class).getStringArrayListExtra("images"));
        assertNull(orderRow(tab(R.id.tab_in_progress, R.id.list_delivery), sn));
    }

    /**
     * Confirming the 放空申告 dialog records exception etype 1, finishes the pickup screen and opens
     * the declaration screen. After a reload, the in-progress row shows 放空申告中 and routes to that
     * declaration screen with etype 1.
     */
    @Test
    public void emptyRunClaimFromThePickupScreen() throws Exception {
        loginToMyOrders();
        tap(tab(R.id.tab_in_progress, R.id.list_delivery), "YD3001", R.id.button_revocation); // 我已抵达发货地
        TransportPrintOrderActivity print = openNext(TransportPrintOrderActivity.class);
        click(print, "放空申告");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertShows(dialog, "YD3001");
        dialog.findViewById(R.id.btn_confirm).performClick();
        Screens.settle();
        // The claim is stored in the order's exception object on the server.
        assertEquals("1", order("YD3001").getAsJsonObject("exception").get("etype").getAsString());
        assertTrue(print.isFinishing());
        assertShows(openNext(EmptyDeclarationActivity.class), "放空理赔中", "YD3001", "李先生");

        ListView progress = tab(R.id.tab_in_progress, R.id.list_delivery);
        assertShows(orderRow(progress, "YD3001"), "放空申告中", "查看运单");
        tap(progress, "YD3001", R.id.layout_order_item);
        assertEquals(1, started(EmptyDeclarationActivity.class).getIntExtra("etype", 0));
    }

    /** Reason (radio index), remark and one photo, then 提交; returns the declaration screen it opens. */
    private ExceptionDeclarationActivity report(ProblemsReportActivity screen, int reason, String remark) throws Exception {
        ((RadioGroup) screen.findViewById(R.id.rg_reason)).getChildAt(reason).performClick();
        ((EditText) screen.findViewById(R.id.et_desc)).setText(remark);
        // One album photo is added after the reason and remark, because the screen refuses to
        // submit without a photo.
        addPhotos(screen, R.id.my_grid_view, R.id.tv_album, 1);
        screen.findViewById(R.id.btn_submit).performClick();
        Screens.settle();
        // The success toast is asserted before openNext, so a rejected submit fails on its own
        // message.
        assertEquals("申告提交成功！", toast());
        return openNext(ExceptionDeclarationActivity.class);
    }

    /**
     * Reads the given keys from the order's exception object and appends each value followed by |.
     * For example, etype 2 and desc 3 give "2|3|". A missing exception object or key ends in a
     * NullPointerException.
     */
    private static String exception(JsonObject order, String... keys) {
        StringBuilder out = new StringBuilder();
        for (String key : keys) out.append(order.getAsJsonObject("exception").get(key).getAsString()).append('|');
        return out.toString();
    }

    /**
     * A 故障申告 report in transit, with radio 0 and remark 发动机 漏油, saves etype 2, desc 3, the remark
     * with its space removed, the latitude and longitude given to fix, and one image.
     */
    @Test
    public void faultReportInTransitAndItsDetails() throws Exception {
        loginToMyOrders();
        tap(tab(R.id.tab_in_progress, R.id.list_delivery), "YD3002", R.id.button_info);
        click(openNext(OrderInTransportationActivity.class), "异常申告");
        // The location is set before the report screen opens, because that screen finishes at once
        // when no location is available.
        fix(31.25, 120.95);
        ProblemsReportActivity screen = openNext(ProblemsReportActivity.class);
        assertShows(screen, "故障申告");
        ExceptionDeclarationActivity declared = report(screen, 0, "发动机 漏油");
        assertEquals("2|3|发动机漏油|31.25|120.95|", exception(order("YD3002"), "etype", "desc", "remark", "lat", "lng"));
        assertEquals(1, order("YD3002").getAsJsonObject("exception").getAsJsonArray("image").size());
        assertShows(declared, "异常处理中", "YD3002");
        click(declared, "查看申告");
        assertShows(openNext(ProblemsReportDetailsActivity.class), "故障申告", "车辆故障", "发动机漏油");
    }

    /**
     * At the consignee the same radio index 0 saves etype 3 and desc 7, and the details screen
     * then shows 货物破损. An empty remark is accepted.
     */
    @Test
    public void refusalReportAtTheConsigneeAndItsDetails() throws Exception {
        loginToMyOrders();
        tap(tab(R.id.tab_in_progress, R.id.list_delivery), "YD3002", R.id.button_info);
        click(openNext(OrderInTransportationActivity.class), "我已抵达收货地");
        click(openNext(ConfirmSignActivity.class), "拒签申告");
        fix(31.30, 120.70);
        ProblemsReportActivity screen = openNext(ProblemsReportActivity.class);
        assertShows(screen, "拒签申告", "货物破损");
        ExceptionDeclarationActivity declared = report(screen, 0, "");
        assertEquals("3|7|", exception(order("YD3002"), "etype", "desc"));
        assertShows(declared, "拒签处理中", "YD3002");
        click(declared, "查看申告");
        assertShows(openNext(ProblemsReportDetailsActivity.class), "拒签申告", "货物破损");
        assertShows(orderRow(tab(R.id.tab_in_progress, R.id.list_delivery), "YD3002"), "拒签处理中");
    }

    /**
     * The assignment tip shows on 我的订单. Accepting YD1001 through its dialog sets status 4.0 and
     * the driver to PHONE. Refusing YD2001 with three reasons removes it from the waiting list.
     */
    @Test
    public void designatedOrdersAcceptedAndRefused() throws Exception {
        loginToMyOrders();
        server.assignOrder("YD1001", PHONE);
        Screens.settle();
        assertShows(myOrders(), "您有新的指派运单，请下拉刷新");
        ListView waiting = tab(R.id.tab_waiting, R.id.lv_all_orders);
        tap(waiting, "YD1001", R.id.btn_accept);
        Dialog take = ShadowDialog.getLatestDialog();
        assertShows(take, "YD1001");
        take.findViewById(R.id.confirm_add_order_button).performClick();
        Screens.settle();
        assertEquals("接单成功！", toast());
        assertStatus("YD1001", "4.0");
        assertEquals(PHONE, order("YD1001").get("driver").getAsString());
        tap(list(R.id.list_delivery), "YD1001", R.id.layout_order_item); // the in-progress tab is shown
        AdapterView<?> goods = openNext(ArrivedDeliveryPlaceActivity.class).findViewById(R.id.upload_image_list);
        // Position 1 of the goods photo list opens the gallery on the second of its two images.
        goods.performItemClick(null, 1, 1);
        assertShows(openNext(ImageGalleryActivity.class), "2/2", "货物照片");

        waiting = tab(R.id.tab_waiting, R.id.lv_all_orders);
        tap(waiting, "YD2001", R.id.ib_close);
        AlertDialog refuse = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reasons at positions 0, 2 and 4 are checked, and the typed text takes the place of 其他.
        // The saved refuse_reason joins the labels with a full-width comma. assigned becomes an
        // empty string, so the expected value starts with |.
        refuse.getListView().performItemClick(null, 0, 0);
        refuse.getListView().performItemClick(null, 2, 2);
        refuse.getListView().performItemClick(null, 4, 4); // 其他, with the typed reason
        ((EditText) find(refuse.getWindow().getDecorView(), v -> v instanceof EditText)).setText("车辆维修");
        refuse.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals("拒绝指派运单成功！", toast());
        assertEquals("|时间不合适，运费太低，车辆维修", order("YD2001").get("assigned").getAsString() + "|" + order("YD2001").get("refuse_reason").getAsString());
        // The row is gone from the waiting list without another tab tap.
        assertNull(orderRow(list(R.id.lv_all_orders), "YD2001"));
    }

    /**
     * Each ended kind is checked twice: its label is read on its row, and then the signed-order
     * screen is checked for that order's own text. The kinds are 运单完成, 竞价失败 with its price, and
     * 运单失效 with its expiry note.
     */
    @Test
    public void endedListOpensEachKindOfEndedOrder() throws Exception {
        loginToMyOrders();
        ListView ended = tab(R.id.tab_end, R.id.listView);
        assertFalse(texts(myOrders()).contains("您还没有已结束的运单，别再犹豫啦！")); // only while the list is empty
        String[][] kinds = {{"YD4001", "运单完成", "准时送达，服务周到"}, {"YD4003", "竞价失败", "￥3000"}, {"YD4004", "运单失效", "运单已于"}};
        for (String[] kind : kinds) {
            assertShows(orderRow(ended, kind[0]), kind[1]);
            tap(ended, kind[0], R.id.itemButton);
            assertShows(openNext(SignedOrderActivity.class), kind[0], kind[2]);
        }
    }
}
