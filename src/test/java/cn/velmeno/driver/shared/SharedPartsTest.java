/*
 * Each test drives the app's screens under Robolectric against the local backend server and checks
 * what the user would see. SharedBase's helpers reroute that server so it fails with a status
 * (down), drops connections (down(0)) or holds answers to one path until a latch opens (hold).
 * Such a helper must be called before the request it targets goes out. The test then releases or
 * restores the server, with serve(null), and lets the screen catch up with Screens.settle before
 * reading it. The @After in SharedBase puts the normal handler back, so a failing test does not
 * leave the server broken for the next one.
 */
package cn.velmeno.driver.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.api.ErrorMessages;
import cn.velmeno.driver.module.authorization.LoginActivity;
import cn.velmeno.driver.module.common.ImageGalleryActivity;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.myorders.activity.OrderDetailsActivity;
import cn.velmeno.driver.module.myorders.activity.TransportPrintOrderActivity;
import cn.velmeno.driver.util.AppPreferences;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The rules of the shared parts (list adapter, loading states, paged list, HTTP client, error codes, gallery) through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest extends SharedBase {

    /** Which children of the square's loading layout are shown. */
    private static String state(MainActivity main) {
        // Visible children are concatenated: a progress bar gives "loading" and any other child
        // gives its tag. If two states were shown at once, say the bar and the error view, the
        // result would be "loadingerror" and match neither expected value.
        ViewGroup layout = (ViewGroup) main.findViewById(R.id.loading_layout);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View c = layout.getChildAt(i);
            if (c.getVisibility() == View.VISIBLE) out.append(c instanceof ProgressBar ? "loading" : String.valueOf(c.getTag()));
        }
        return out.toString();
    }

    @Test
    public void multiTypeListsShowRowsOfEveryTypeEachWithItsLayout() {
        MainActivity main = loginToMain();
        for (int pass = 0; pass < 2; pass++) { // the second pass reloads the tabs, so rows are recycled by type
            ListView waiting = myOrdersList(main, R.id.tab_waiting, R.id.lv_all_orders);
            assertNotNull(row(waiting, "YD2001").findViewById(R.id.btn_accept)); // assigned: type 1
            assertNotNull(row(waiting, "YD2002").findViewById(R.id.rl_next_detail_layout)); // quoted: type 2
            ListView list = myOrdersList(main, R.id.tab_in_progress, R.id.list_delivery);
            assertNotNull(row(list, "YD3001").findViewById(R.id.button_consignor_navigation)); // 4.0: type 4
            assertNull(row(list, "YD3002").findViewById(R.id.layout_order_item)); // 7.0: type 7, in transit
            assertNotNull(row(list, "YD3002").findViewById(R.id.button_info));
            assertNotNull(row(list, "YD3003").findViewById(R.id.button_unit_check)); // 8.5: type 11
            assertNotNull(row(list, "YD3004").findViewById(R.id.layout_order_item)); // fault report: type 2
            assertTrue(Screens.texts(row(list, "YD3004")).contains("异常处理中"));
        }
    }

    @Test
    public void loadingThenContentThenErrorOfAFailedAnswerAndRetry() throws Exception {
        // The hold is set before login so the square's first order request waits, which keeps the
        // loading state on screen long enough to assert it.
        CountDownLatch gate = hold("getOrderMessage");
        MainActivity main = loginToMain();
        assertEquals("loading", state(main));
        gate.countDown();
        Screens.settle();
        assertEquals("content", state(main));
        // The same three rows appear before the failure and after the retry, so the retry reloads
        // the list instead of adding to it.
        assertEquals(3, rows(squareList(main).getRefreshableView()));

        down(503); // the server answers an error status
        // Pulling down sends a fresh request, which now gets the 503.
        pullDown(squareList(main));
        assertEquals("error", state(main));
        assertEquals("系统繁忙，请稍后再试", toast());
        assertTrue(Screens.texts(main.findViewById(R.id.loading_layout)).contains("加载失败，请点击重试"));

        // The normal handler has to be back before the retry click, or the retry would fail too.
        serve(null);
        click(main.findViewById(R.id.loading_layout), "重新加载");
        assertEquals("content", state(main));
        assertEquals(3, rows(squareList(main).getRefreshableView()));
    }

    @Test
    public void pagedListFooterLoadsMoreSaysNoMoreAndRetriesAFailedPage() throws Exception {
        // Each order gets a different create_time, -10 to -29, so the new rows have a fixed order.
        for (int i = 0; i < 20; i++) server.addOrder(Collections.singletonMap("create_time", "-" + (10 + i)));
        MainActivity main = loginToMain();
        ListView lv = squareList(main).getRefreshableView();
        // Twenty rows fill the first page, so the footer says more is loading instead of that
        // there is no more.
        assertEquals(20, rows(lv));
        assertEquals("正在加载…", footer(lv).getText().toString());
        assertEquals(View.VISIBLE, footer(lv).getVisibility());

        down(0); // the server drops the connection
        // The selection moves to the last of the 20 rows, then a long scroll brings the footer
        // into view, which asks for page two while the server is down.
        lv.setSelection(19);
        Screens.settle(200);
        lv.scrollListBy(2000);
        Screens.settle();
        assertEquals("加载失败，点击重试", footer(lv).getText().toString());
        // A dropped connection gives the same toast as the 503 in the test above.
        assertEquals("系统繁忙，请稍后再试", toast());

        serve(null);
        // Clicking the footer retries the page that failed.
        footer(lv).performClick();
        Screens.settle();
        // The expected 23 rows are the 20 added here plus the three the square already held. That
        // fills page one with 20 and page two with 3, after which the footer reports no more data.
        assertEquals(23, rows(lv));
        assertEquals("没有更多数据", footer(lv).getText().toString());
    }

    @Test
    public void offlineRequestIsNotSentAndTheScreenSaysSo() {
        MainActivity main = loginToMain();
        ListView list = myOrdersList(main, R.id.tab_in_progress, R.id.list_delivery);
        // With the network off the request must not go out, so the server-side status stays at 4.0
        // and no print screen is started.
        setNetwork(false);
        row(list, "YD3001").findViewById(R.id.button_revocation).performClick(); // 我已抵达发货地
        Screens.settle();
        assertEquals("网络连接失败，请检查一下网络设置", toast());
        assertEquals("4.0", status("YD3001"));
        assertNull(next(TransportPrintOrderActivity.class));

        setNetwork(true);
        row(list, "YD3001").findViewById(R.id.button_revocation).performClick();
        Screens.settle();
        // Once online, the same tap moves the order from 4.0 to 5.0 and opens the print screen.
        assertEquals("5.0", status("YD3001"));
        assertNotNull(next(TransportPrintOrderActivity.class));
    }

    @Test
    public void answerToAScreenDestroyedBeforeItArrivesIsDropped() throws Exception {
        loginToMain();
        // The hold is set after login, so only the detail request waits.
        CountDownLatch gate = hold("getOrderDetail");
        // YD9999 is an order the server does not know, so its answer is a refusal that would show
        // a toast on a live screen.
        Intent unknown = intent(OrderDetailsActivity.class).putExtra("order_sn", "YD9999");
        // The toast count is taken before the screen is built, so any toast from the late answer
        // would raise it.
        int toasts = ShadowToast.shownToastCount();
        ActivityController<OrderDetailsActivity> gone = build(unknown);
        // The screen is torn down while its request is still held, so the answer arrives after
        // destroy.
        gone.pause().stop().destroy();
        gate.countDown();
        Screens.settle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        open(unknown); // kept open, the same screen gets the refusal
        assertEquals("该运单已失效", toast());
    }

    @Test
    public void sessionErrorCodesLogOutButAnExpiredRequestDoesNot() {
        loginToMain();
        // All screens started so far are drained here, so the next(LoginActivity.class) checks
        // below see only screens started by the error-code lookups.
        while (Screens.nextStarted() != null) {
            // the screens started so far
        }
        // getErrorMessage is called for its side effects as well as its text. An expired-request
        // code must start no login screen and keep the token.
        assertEquals("请求时间过期", ErrorMessages.getErrorMessage("time_expire_error"));
        assertNull(next(LoginActivity.class));
        assertTrue(pref("token").length() > 0);
        String[][] codes = {{"token_error", "请重新登录"}, {"no_user_id_error", "无用户信息"},
                {"no_driver_id_error", "无司机信息"}, {"arg_sign_error", "签名错误"}};
        // Each session code is checked on its own, including after the token is already cleared by
        // an earlier one, so every code must start the login screen by itself.
        for (String[] code : codes) {
            assertEquals(code[1], ErrorMessages.getErrorMessage(code[0]));
            Intent login = next(LoginActivity.class);
            assertNotNull(code[0], login);
            assertTrue(login.getBooleanExtra("is_close_mainpage", false));
            // The default "x" tells a removed key apart from a stored empty one: "" means the
            // token was overwritten with an empty string.
            assertEquals("", AppPreferences.getInstance().getString("token", "x"));
        }
    }

    @Test
    public void galleryOpenedOnALaterPhotoCountsAndFollowsPaging() {
        loginToMain();
        OrderDetailsActivity details = open(intent(OrderDetailsActivity.class).putExtra("order_sn", "YD1001"));
        GridView grid = (GridView) details.findViewById(R.id.imageGrid);
        // Position 1 is the second of the two photos, so the gallery opens on index 1 and its
        // counter, counted from 1, reads "2/2".
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ImageGalleryActivity gallery = open(next(ImageGalleryActivity.class));
        TextView counter = (TextView) gallery.findViewById(R.id.page_guide);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        assertEquals("2/2", counter.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        Screens.settle(200);
        assertEquals("1/2", counter.getText().toString());
    }
}
