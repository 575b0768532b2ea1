/*
 * Checks the orders square on the home screen against the server's seeded orders YD1001 to YD1003.
 * The tests cover row order and text, paging by twenty and pull-to-refresh, empty and offline
 * states, and the details and photo gallery screens. They also cover quoting from a row or from
 * details, ignoring an order, and calling the broker. Rows are reached by position with tap, and
 * screens started from them are read with next before being opened. A stored quote is checked
 * through quote, which reads the order's "quotes" object keyed by the driver's phone.
 */
package cn.velmeno.driver.orderssquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.common.ImageGalleryActivity;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.orderssquare.activity.OrderDetailsActivity;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The orders square: browse, page, refresh, details and photos, quote, ignore, call (the new-order voice: messagereminder.PushTest). */
@RunWith(RobolectricTestRunner.class)
public class OrdersSquareTest extends SquareBase {

    /** The driver's quote on the order, as the server holds it (null: none). */
    private String quote(String sn) {
        // Returns null when the order holds no entry under this driver's phone.
        JsonObject q = order(sn).getAsJsonObject("quotes");
        return q.has(PHONE) ? q.get(PHONE).getAsString() : null;
    }

    @Test
    public void browsesTheOpenOrdersNewestFirst() {
        MainActivity main = loginToMain();
        assertEquals(Arrays.asList("YD1001", "YD1002", "YD1003"), rowSns(main));
        List<String> first = Screens.texts(row(main, 0));
        // The goods and truck lines must match exactly, including their spacing.
        assertTrue(first.containsAll(Arrays.asList("上海市", "浦东新区", "苏州市", "工业园区", "2800",
                "日用百货 纸箱装    8.5吨    30方", "厢式货车 9.6米", "忽略", "联系经纪人", "查看详情", "接单")));
    }

    @Test
    public void pagesByTwentyAndPullRefreshesFromPageOne() {
        // Twenty extra orders, each with its own create_time; the check below shows they all sort
        // ahead of the seeded three.
        for (int i = 0; i < 20; i++) {
            server.addOrder(Collections.singletonMap("create_time", "-" + (10 + i)));
        }
        MainActivity main = loginToMain();
        // The first page holds 20 of the 23 open orders; scrolling to the end loads the other
        // three as page two.
        assertEquals(20, rowSns(main).size());
        scrollToEnd(list(main));
        Screens.settle();
        List<String> all = rowSns(main);
        assertEquals(23, all.size());
        assertEquals(Arrays.asList("YD1001", "YD1002", "YD1003"), all.subList(20, 23));
        scrollToEnd(list(main));
        // A further scroll finds no more pages and shows the end footer.
        assertTrue(Screens.texts(squareList(main)).contains("没有更多数据"));

        String newest = server.addOrder(Collections.singletonMap("goods_name", "新货"));
        row(main, 0);
        // Pull-to-refresh reloads page one only: 20 rows, headed by the order just added.
        pullDown(squareList(main));
        List<String> refreshed = rowSns(main);
        assertEquals(20, refreshed.size());
        assertEquals(newest, refreshed.get(0));
    }

    @Test
    public void emptySquareAndOfflineErrorWithRetry() {
        // With all seeded orders expired, the square shows its own empty text and no refresh
        // button.
        for (String sn : Arrays.asList("YD1001", "YD1002", "YD1003")) server.expireOrder(sn);
        MainActivity main = loginToMain();
        assertTrue(rowSns(main).isEmpty());
        assertTrue(Screens.texts(squarePage(main)).contains("暂无合适您的运单！"));
        assertFalse(Screens.texts(squarePage(main)).contains("刷新")); // the records' empty button is not in the square's

        setNetwork(false);
        // While offline, the refresh attempt shows the network error text.
        click(squarePage(main), "点击刷新");
        assertEquals("网络连接失败，请检查一下网络设置",
                ((TextView) squarePage(main).findViewById(R.id.error_text)).getText().toString());

        setNetwork(true);
        String sn = server.addOrder(Collections.<String, String>emptyMap());
        // Back online, the reload button fetches a list holding only the order added since.
        click(squarePage(main), "重新加载");
        assertEquals(Collections.singletonList(sn), rowSns(main));
    }

    @Test
    public void opensDetailsAndGoodsPhotos() {
        MainActivity main = loginToMain();
        tap(main, 0, R.id.view_order_detail);
        Intent i = next(OrderDetailsActivity.class);
        // The details screen is started with the order number and shows the row's fields plus its
        // own grab button.
        assertEquals("YD1001", i.getStringExtra("order_sn"));
        OrderDetailsActivity details = open(i);
        assertTrue(texts(details).containsAll(Arrays.asList("YD1001", "上海市",
                "浦东新区", "苏州市", "工业园区", "2800", "日用百货 纸箱装    8.5吨    30方", "厢式货车 9.6米", "接下此单")));
        assertEquals(1, Collections.frequency(texts(details), "返回"));
        assertFalse(texts(details).contains("联系合伙人")); // My orders' details button

        GridView grid = (GridView) details.findViewById(R.id.gridGoodsImages);
        assertEquals(2, grid.getAdapter().getCount());
        // The gallery opened for the second photo shows 2/2, so it starts at the clicked position
        // within the full image list.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent g = next(ImageGalleryActivity.class);
        assertTrue(g.getStringArrayListExtra("images").get(1).endsWith("/upload/seed/goods2.png"));
        ImageGalleryActivity gallery = open(g);
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.page_guide)).getText().toString());
    }

    @Test
    public void quotesAnOrderAndSwitchesToMyOrders() {
        MainActivity main = loginToMain();
        tap(main, 1, R.id.confirm_accept_order);
        assertTrue(dialogTexts().containsAll(Arrays.asList("YD1002", "北京市", "朝阳区", "天津市", "滨海新区", "1500",
                "机械配件 木箱装    3吨    10方")));
        ((EditText) dialog().findViewById(R.id.fragment_quote_input)).setText("1400");
        // Confirming sends the typed 1400 in place of the listed 1500.
        clickInDialog("确认接单");
        assertEquals("1400", quote("YD1002"));

        // The success dialog's button switches to My orders, page 1, and the quoted order has left
        // the square.
        assertTrue(dialogTexts().contains("报价已提交，请等待确认"));
        clickInDialog("知道了");
        assertEquals(1, page(main));
        assertEquals(Arrays.asList("YD1001", "YD1003"), rowSns(main));
    }

    @Test
    public void quoteRefusalsAndTakenOrder() {
        MainActivity main = loginToMain();
        tap(main, 0, R.id.confirm_accept_order);
        View confirm = dialog().getWindow().getDecorView();
        EditText input = (EditText) confirm.findViewById(R.id.fragment_quote_input);
        // A price of 0 is refused with a failure toast while the dialog stays open for another
        // try.
        input.setText("0");
        click(confirm, "确认接单");
        assertEquals("报价失败", toast());
        // Once the order has expired, the same dialog gets the cancelled answer and no quote is
        // stored.
        server.expireOrder("YD1001");
        input.setText("2500");
        click(confirm, "确认接单");
        assertEquals("运单已取消，请刷新列表", toast());
        assertEquals(null, quote("YD1001"));
        confirm.findViewById(R.id.close_icon).performClick();
        // Tapping the expired row again gives the taken-order toast.
        tap(main, 0, R.id.confirm_accept_order);
        assertEquals("运单被抢走了~下次要快哦！", toast());

        // an empty price sends the listed quote
        tap(main, 1, R.id.confirm_accept_order);
        assertTrue(dialogTexts().contains("YD1002"));
        clickInDialog("确认接单");
        assertEquals("1500", quote("YD1002"));
    }

    @Test
    public void acceptsFromTheDetailsScreen() {
        MainActivity main = loginToMain();
        tap(main, 2, R.id.view_order_detail);
        OrderDetailsActivity details = open(next(OrderDetailsActivity.class));
        details.findViewById(R.id.btnGrabOrder).performClick();
        // The grab button shows the quote dialog after queued work runs; with no price typed, the
        // listed 900 is sent.
        Screens.settle();
        assertTrue(dialogTexts().containsAll(Arrays.asList("YD1003", "广州市", "天河区", "900")));
        clickInDialog("确认接单");
        assertEquals("900", quote("YD1003"));
        clickInDialog("知道了");
        // Acknowledging closes the details screen and shows My orders.
        assertTrue(details.isFinishing());
        assertEquals(1, page(main));
    }

    /** An answer that comes after the user closed the quote dialog, or left the details screen, touches no screen. */
    @Test
    public void answersAfterLeavingTheQuoteOrTheDetailsTouchNoScreen() {
        MainActivity main = loginToMain();
        tap(main, 1, R.id.confirm_accept_order);
        View confirm = dialog().getWindow().getDecorView();
        // The quote is sent, and the dialog is closed before the answer arrives.
        confirm.findViewById(R.id.submit_button).performClick();
        confirm.findViewById(R.id.close_icon).performClick();
        // Runs the fragment removal now, so the dialog is gone before settle delivers the server
        // answer.
        main.getSupportFragmentManager().executePendingTransactions(); // closed before the answer comes
        Screens.settle();
        // The server still records the quote, but no success dialog follows.
        assertEquals("1500", quote("YD1002"));
        assertFalse(dialog().isShowing()); // no success hint

        tap(main, 0, R.id.view_order_detail);
        ActivityController<OrderDetailsActivity> details = build(next(OrderDetailsActivity.class));
        Screens.settle();
        details.get().findViewById(R.id.btnGrabOrder).performClick();
        // The details screen is destroyed between the click and the answer; its loading dialog
        // closes with it and no quote dialog opens.
        details.pause().stop().destroy(); // left before the answer
        Screens.settle();
        assertFalse(dialog().isShowing()); // its 请求数据中 closed with it, no quote dialog
    }

    @Test
    public void ignoresAnOrder() {
        MainActivity main = loginToMain();
        tap(main, 0, R.id.ignore_this);
        assertTrue(dialogTexts().contains("您确定要忽略此单吗？"));
        clickInDialog("取消");
        // Cancelling keeps all three rows.
        assertEquals(3, rowSns(main).size());

        tap(main, 0, R.id.ignore_this);
        clickInDialog("忽略");
        // Confirming removes the first row, YD1001, from the list.
        assertEquals("忽略此单成功！", toast());
        assertEquals(Arrays.asList("YD1002", "YD1003"), rowSns(main));
    }

    @Test
    public void callsTheBrokerAfterConfirming() {
        // The added order has an empty broker phone and, being newest, takes row 0.
        server.addOrder(Collections.singletonMap("broker_tel", ""));
        MainActivity main = loginToMain();
        tap(main, 0, R.id.contact_broker);
        assertEquals("电话号码为空", toast());

        tap(main, 1, R.id.contact_broker);
        // Row 1 has a phone number, so a confirmation dialog naming it comes first.
        assertTrue(dialogTexts().contains("您确定拨打电话给13600001111吗？"));
        clickInDialog("确定");
        Intent call = Screens.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call is started directly with ACTION_CALL and a tel: URI.
        assertEquals(Uri.parse("tel:13600001111"), call.getData());
    }
}
