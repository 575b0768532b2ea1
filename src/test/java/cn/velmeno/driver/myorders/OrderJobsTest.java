package cn.velmeno.driver.myorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.common.ImageGalleryActivity;
import cn.velmeno.driver.module.myorders.activity.ArrivedDeliveryPlaceActivity;
import cn.velmeno.driver.module.myorders.activity.ArrivedSignActivity;
import cn.velmeno.driver.module.myorders.activity.ConfirmSignActivity;
import cn.velmeno.driver.module.myorders.activity.EmptyDeclarationActivity;
import cn.velmeno.driver.module.myorders.activity.ExceptionDeclarationActivity;
import cn.velmeno.driver.module.myorders.activity.OrderDetailsActivity;
import cn.velmeno.driver.module.myorders.activity.OrderInTransportationActivity;
import cn.velmeno.driver.module.myorders.activity.OrderWaitingCheckedActivity;
import cn.velmeno.driver.module.myorders.activity.ProblemsReportActivity;
import cn.velmeno.driver.module.myorders.activity.ProblemsReportDetailsActivity;
import cn.velmeno.driver.module.myorders.activity.SignedOrderActivity;
import cn.velmeno.driver.module.myorders.activity.TransportPrintOrderActivity;
import cn.velmeno.driver.service.DestinationGeoFenceService;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the 我的订单 tab, each through the real screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OrderJobsTest extends MyOrdersBase {

    private static final String SN = "YD2002"; // quoted by the driver in the square, waiting for the broker

    private String status(String sn) {
        return order(sn).get("order_status").getAsString();
    }

    @Test
    public void quotedOrderWalksFromConfirmationToSigned() throws Exception {
        login();
        ListView waiting = list(R.id.lv_all_orders);
        row(waiting, SN).findViewById(R.id.rl_next_detail_layout).performClick();
        String details = texts(openNext(OrderDetailsActivity.class));
        assertTrue(details, details.contains(SN) && details.contains("￥2750") && details.contains("陈经理"));

        server.confirmQuote(SN, PHONE);
        ListView progress = tab(R.id.tab_in_progress, R.id.list_delivery);
        assertTrue(texts(row(progress, SN)).contains("我已抵达发货地"));
        row(progress, SN).findViewById(R.id.layout_order_item).performClick();
        ArrivedDeliveryPlaceActivity arrived = openNext(ArrivedDeliveryPlaceActivity.class);
        assertTrue(texts(arrived).contains("上海市浦东新区张江路100号"));
        arrived.findViewById(R.id.button1).performClick();
        Screens.settle();
        assertEquals("5.0", status(SN));

        TransportPrintOrderActivity print = openNext(TransportPrintOrderActivity.class);
        assertTrue(texts(print).contains(SN));
        print.findViewById(R.id.start_transport_button).performClick();
        Screens.settle();
        assertEquals("6.0", status(SN));
        OrderInTransportationActivity transit = openNext(OrderInTransportationActivity.class);
        assertTrue(texts(transit).contains("江苏省苏州市工业园区星湖街88号"));
        assertTrue(print.isFinishing());

        // The destination fence (consignee geo 120.70,31.30) reports the truck near the consignee.
        fix(31.30, 120.70);
        Robolectric.buildService(DestinationGeoFenceService.class, new Intent().putExtra("lng", 120.70)
                .putExtra("lat", 31.30).putExtra("order_sn", SN)).create().startCommand(0, 1);
        Screens.settle();
        assertEquals("7.5", status(SN));
        progress = tab(R.id.tab_in_progress, R.id.list_delivery);
        assertTrue(texts(row(progress, SN)).contains("已抵达收货地附近"));
        row(progress, SN).findViewById(R.id.button_revocation).performClick();
        openNext(OrderInTransportationActivity.class).findViewById(R.id.confirm_button).performClick();
        Screens.settle();
        assertEquals("8.0", status(SN));

        ConfirmSignActivity confirm = openNext(ConfirmSignActivity.class);
        assertTrue(texts(confirm).contains("赵女士"));
        confirm.findViewById(R.id.btn_id_sign).performClick();
        ArrivedSignActivity sign = openNext(ArrivedSignActivity.class);
        AdapterView<?> grid = sign.findViewById(R.id.gidview);
        addPhotos(sign, grid, R.id.btn_add_album, 1);
        sign.findViewById(R.id.btn_submit).performClick();
        Screens.settle();
        assertEquals("请各上传一张卸货图与回单图", ShadowToast.getTextOfLatestToast());
        assertEquals("8.0", status(SN));
        addPhotos(sign, grid, R.id.btn_add_album, 1);
        sign.findViewById(R.id.btn_submit).performClick();
        Screens.settle();
        assertEquals(ShadowToast.getTextOfLatestToast(), "8.5", status(SN));
        assertTrue(sign.isFinishing());

        progress = tab(R.id.tab_in_progress, R.id.list_delivery);
        row(progress, SN).findViewById(R.id.button_unit_check).performClick();
        OrderWaitingCheckedActivity checked = openNext(OrderWaitingCheckedActivity.class);
        assertTrue(texts(checked).contains("13600001111"));
        click(checked.getWindow().getDecorView(), "查看回单");
        Intent gallery = started(ImageGalleryActivity.class);
        assertEquals(2, gallery.getStringArrayListExtra("images").size());
        assertTrue(texts(open(gallery)).contains("1/2"));

        server.checkReceipt(SN);
        ListView ended = tab(R.id.tab_end, R.id.listView);
        assertTrue(texts(row(ended, SN)).contains("运单完成"));
        row(ended, SN).findViewById(R.id.itemButton).performClick();
        SignedOrderActivity signed = openNext(SignedOrderActivity.class);
        assertTrue(texts(signed).contains(SN));
        signed.findViewById(R.id.btn_review_receipt_image).performClick();
        Screens.settle();
        assertEquals(gallery.getStringArrayListExtra("images"), started(ImageGalleryActivity.class).getStringArrayListExtra("images"));
        assertNull(row(tab(R.id.tab_in_progress, R.id.list_delivery), SN));
    }

    @Test
    public void emptyRunClaimFromThePickupScreen() {
        login();
        ListView progress = tab(R.id.tab_in_progress, R.id.list_delivery);
        row(progress, "YD3001").findViewById(R.id.button_revocation).performClick(); // 我已抵达发货地
        Screens.settle();
        TransportPrintOrderActivity print = openNext(TransportPrintOrderActivity.class);
        click(print.getWindow().getDecorView(), "放空申告");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("YD3001"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        Screens.settle();
        assertEquals("1", order("YD3001").getAsJsonObject("exception").get("etype").getAsString());
        assertTrue(print.isFinishing());
        String claim = texts(openNext(EmptyDeclarationActivity.class));
        assertTrue(claim, claim.contains("放空理赔中") && claim.contains("YD3001") && claim.contains("李先生"));

        progress = tab(R.id.tab_in_progress, R.id.list_delivery);
        assertTrue(texts(row(progress, "YD3001")).contains("放空申告中"));
        row(progress, "YD3001").findViewById(R.id.layout_order_item).performClick();
        assertEquals(1, started(EmptyDeclarationActivity.class).getIntExtra("etype", 0));
    }

    /** Reason (radio index), remark and one photo, then 提交; returns the declaration screen it opens. */
    private ExceptionDeclarationActivity report(ProblemsReportActivity screen, int reason, String remark) throws Exception {
        ((RadioGroup) screen.findViewById(R.id.rg_reason)).getChildAt(reason).performClick();
        ((EditText) screen.findViewById(R.id.et_desc)).setText(remark);
        addPhotos(screen, (AdapterView<?>) screen.findViewById(R.id.my_grid_view), R.id.tv_album, 1);
        screen.findViewById(R.id.btn_submit).performClick();
        Screens.settle();
        assertEquals("申告提交成功！", ShadowToast.getTextOfLatestToast());
        return openNext(ExceptionDeclarationActivity.class);
    }

    @Test
    public void faultReportInTransitAndItsDetails() throws Exception {
        login();
        row(tab(R.id.tab_in_progress, R.id.list_delivery), "YD3002").findViewById(R.id.button_info).performClick();
        click(openNext(OrderInTransportationActivity.class).getWindow().getDecorView(), "异常申告");
        fix(31.25, 120.95);
        ProblemsReportActivity screen = openNext(ProblemsReportActivity.class);
        assertTrue(texts(screen).contains("故障申告"));
        ExceptionDeclarationActivity declared = report(screen, 0, "发动机 漏油");
        JsonObject exc = order("YD3002").getAsJsonObject("exception");
        assertEquals("2|3|发动机漏油|31.25|120.95|1", exc.get("etype").getAsString() + "|" + exc.get("desc").getAsString()
                + "|" + exc.get("remark").getAsString() + "|" + exc.get("lat").getAsString() + "|" + exc.get("lng").getAsString()
                + "|" + exc.getAsJsonArray("image").size());
        String shown = texts(declared);
        assertTrue(shown, shown.contains("异常处理中") && shown.contains("YD3002"));

        click(declared.getWindow().getDecorView(), "查看申告");
        String details = texts(openNext(ProblemsReportDetailsActivity.class));
        assertTrue(details, details.contains("故障申告") && details.contains("车辆故障") && details.contains("发动机漏油"));
    }

    @Test
    public void refusalReportAtTheConsigneeAndItsDetails() throws Exception {
        login();
        row(tab(R.id.tab_in_progress, R.id.list_delivery), "YD3002").findViewById(R.id.button_info).performClick();
        openNext(OrderInTransportationActivity.class).findViewById(R.id.confirm_button).performClick();
        Screens.settle();
        click(openNext(ConfirmSignActivity.class).getWindow().getDecorView(), "拒签申告");
        fix(39.0, 117.7);
        ProblemsReportActivity screen = openNext(ProblemsReportActivity.class);
        assertTrue(texts(screen).contains("拒签申告"));
        ExceptionDeclarationActivity declared = report(screen, 0, "");
        JsonObject exc = order("YD3002").getAsJsonObject("exception");
        assertEquals("3|7", exc.get("etype").getAsString() + "|" + exc.get("desc").getAsString());
        assertTrue(texts(declared).contains("拒签处理中"));

        click(declared.getWindow().getDecorView(), "查看申告");
        String details = texts(openNext(ProblemsReportDetailsActivity.class));
        assertTrue(details, details.contains("拒签申告") && details.contains("货物破损") && details.contains("无"));
        ListView progress = tab(R.id.tab_in_progress, R.id.list_delivery);
        assertTrue(texts(row(progress, "YD3002")).contains("拒签处理中"));
    }

    @Test
    public void designatedOrdersAcceptedAndRefused() {
        login();
        server.assignOrder("YD1001", PHONE);
        Screens.settle();
        assertTrue(texts(myOrders()).contains("您有新的指派运单，请下拉刷新"));
        ListView waiting = tab(R.id.tab_waiting, R.id.lv_all_orders);
        row(waiting, "YD1001").findViewById(R.id.btn_commit).performClick(); // 查看详情: the square's details screen
        Screens.settle();
        assertTrue(started(cn.velmeno.driver.module.orderssquare.activity.OrderDetailsActivity.class).getBooleanExtra("is_agent_designated_push", false));
        row(waiting, "YD1001").findViewById(R.id.btn_accept).performClick();
        Screens.settle();
        Dialog take = ShadowDialog.getLatestDialog();
        assertTrue(texts(take.getWindow().getDecorView()).contains("YD1001"));
        take.findViewById(R.id.confirm_add_order_button).performClick();
        Screens.settle();
        assertEquals("接单成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("4.0|" + PHONE, status("YD1001") + "|" + order("YD1001").get("driver").getAsString());
        assertTrue(texts(row(list(R.id.list_delivery), "YD1001")).contains("我已抵达发货地"));
        row(list(R.id.list_delivery), "YD1001").findViewById(R.id.layout_order_item).performClick();
        ArrivedDeliveryPlaceActivity pickup = openNext(ArrivedDeliveryPlaceActivity.class);
        AdapterView<?> goods = pickup.findViewById(R.id.upload_image_list);
        assertEquals(2, goods.getCount());
        goods.performItemClick(null, 1, 1);
        String gallery = texts(openNext(ImageGalleryActivity.class));
        assertTrue(gallery, gallery.contains("2/2") && gallery.contains("货物照片"));

        waiting = tab(R.id.tab_waiting, R.id.lv_all_orders);
        row(waiting, "YD2001").findViewById(R.id.ib_close).performClick();
        Screens.settle();
        AlertDialog refuse = (AlertDialog) ShadowDialog.getLatestDialog();
        refuse.getListView().performItemClick(null, 0, 0);
        refuse.getListView().performItemClick(null, 2, 2);
        refuse.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals("拒绝指派运单成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("|时间不合适，运费太低", order("YD2001").get("assigned").getAsString() + "|" + order("YD2001").get("refuse_reason").getAsString());
        assertNull(row(list(R.id.lv_all_orders), "YD2001"));
    }

    @Test
    public void endedListOpensEachKindOfEndedOrder() {
        login();
        ListView ended = tab(R.id.tab_end, R.id.listView);
        String[][] kinds = {{"YD4001", "运单完成", "准时送达，服务周到"}, {"YD4003", "竞价失败", "￥3000"}, {"YD4004", "运单失效", "运单已于"}};
        for (String[] kind : kinds) {
            assertTrue(kind[0], texts(row(ended, kind[0])).contains(kind[1]));
            row(ended, kind[0]).findViewById(R.id.itemButton).performClick();
            String shown = texts(openNext(SignedOrderActivity.class));
            assertTrue(shown, shown.contains(kind[0]) && shown.contains(kind[2]));
        }
    }
}
