/*
 * Checks the home screen after login. Tab clicks move the pager and swap tab icons, the unread
 * count shows as a badge, and the audit result picks a dialog. An incomplete or pending profile
 * blocks swiping and row actions, a missing network offers system settings, EventBus events switch
 * pages or close the screen, and two back presses leave. Robolectric draws no frames, so
 * settlePager and swipeLeft step the pager by hand. icon reads which drawable resource an
 * ImageView was loaded from, so it can be compared with R.drawable ids.
 */
package cn.velmeno.driver.orderssquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.model.CheckInfoVO;
import cn.velmeno.driver.model.event.EventClose;
import cn.velmeno.driver.model.event.EventSwitch;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.orderssquare.activity.OrderDetailsActivity;
import cn.velmeno.driver.module.personalcenter.activity.RegisterBetaActivity;
import cn.velmeno.driver.module.v2.V2ProfileQualificationActivity;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home screen (module/main/MainActivity): tabs, badge, audit verdicts, profile gate, network, events, back. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends SquareBase {

    private static int icon(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Lets a page switch end: the host draws no frames, so the pager's smooth scroll is stepped as drawing would. */
    private static void settlePager(MainActivity main) {
        Screens.settle(500);
        // Each computeScroll call moves the pager's scroller on as a drawn frame would.
        main.findViewById(R.id.viewPager).computeScroll();
        main.findViewById(R.id.viewPager).computeScroll();
    }

    /** A quick leftward drag across the pager, as a finger would make it. */
    private static void swipeLeft(MainActivity main) {
        long t = SystemClock.uptimeMillis();
        // The finger moves from x 300 to 40 in 10 ms steps, 260 px in 40 ms, then lifts at x 20 at
        // 50 ms, all at y 200: a quick leftward drag.
        float[] xs = {300, 270, 200, 120, 40};
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 200, 0));
        for (int i = 1; i < xs.length; i++) {
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xs[i], 200, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 200, 0));
        // A full second of queued work lets the resulting page scroll finish before the page is
        // read.
        Screens.settle(1000);
    }

    @Test
    public void tabsIconsAndUnreadBadge() {
        // One message is sent before login, so the badge shows "1".
        server.sendMessage(PHONE, null, "系统通知");
        MainActivity main = loginToMain();
        TextView badge = (TextView) main.findViewById(R.id.unReadBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The tab bar's texts come in layout order, with the badge count between the message label
        // and the personal-centre label.
        assertEquals(Arrays.asList("货源广场", "我的订单", "消息", "1", "个人中心"),
                Screens.texts((View) main.findViewById(R.id.orders_square_tab).getParent()));

        // Each row holds a tab, its icon view, and the pressed icon expected after clicking that
        // tab.
        int[][] tabs = {{R.id.my_orders_tab, R.id.my_orders_tab_image, R.drawable.my_orders_pressed},
                {R.id.message_reminder_tab, R.id.message_reminder_tab_image, R.drawable.message_reminder_pressed},
                {R.id.personal_center_tab, R.id.personal_center_tab_image, R.drawable.personal_center_pressed},
                {R.id.orders_square_tab, R.id.orders_square_tab_image, R.drawable.orders_square_pressed}};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i][0]).performClick();
            settlePager(main);
            // The clicks land on pages 1, 2, 3 and 0, which is (i + 1) % 4 for i = 0 to 3.
            assertEquals((i + 1) % 4, page(main));
            assertEquals(tabs[i][2], icon(main, tabs[i][1]));
        }
        // The last click moved to the square, so the personal-centre icon is back to its normal
        // image.
        assertEquals(R.drawable.personal_center_normal, icon(main, R.id.personal_center_tab_image));

        // with the profile complete the pages can be swiped
        swipeLeft(main);
        assertEquals(1, page(main));
    }

    @Test
    public void approvedAuditShowsSuccessOnceAndLeadsToTheSquare() {
        MainActivity main = loginToMain();
        assertTrue(dialogTexts().contains("恭喜，您的资料已审核通过，现在可以接单了。"));
        main.findViewById(R.id.my_orders_tab).performClick();
        // The success dialog's button leads to the square, page 0, even though a tab was clicked
        // while the dialog was up.
        clickInDialog("继续");
        assertEquals(0, page(main));

        // Reopening the home screen adds no dialog, so the success notice is shown only once.
        int shown = ShadowDialog.getShownDialogs().size();
        open(intent(MainActivity.class));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rejectedAuditShowsTheReasonAndLeadsToTheQualificationScreen() {
        // The server is given an audit of status 2 with a reason; the dialog shows that reason,
        // and its button opens the qualification screen with the reason inside a CheckInfoVO.
        server.audit(PHONE, 2, "驾驶证照片不清晰", "2");
        loginToMain();
        assertTrue(dialogTexts().contains("驾驶证照片不清晰"));
        clickInDialog("去修改资料");
        Intent fix = next(V2ProfileQualificationActivity.class);
        assertTrue(fix.getBooleanExtra("need_refresh", false));
        assertEquals("驾驶证照片不清晰", ((CheckInfoVO) fix.getSerializableExtra("data")).message);
    }

    @Test
    public void pendingAuditHoldsRowActionsUntilApproved() {
        server.audit(PHONE, 1, "");
        MainActivity main = loginToMain();
        tap(main, 0, R.id.confirm_accept_order);
        // The pending dialog holds exactly its message and one button.
        assertEquals(Arrays.asList("您的资料正在审核中，请耐心等待", "知道了"), dialogTexts());

        // once approved, the row action goes ahead
        clickInDialog("知道了");
        // The audit changes while the screen stays open; the next tap opens the order details, so
        // the gate sees the new state.
        server.audit(PHONE, 3, "");
        tap(main, 0, R.id.view_order_detail);
        assertEquals("YD1001", next(OrderDetailsActivity.class).getStringExtra("order_sn"));
    }

    @Test
    public void incompleteProfileLocksSwipingAndAsksToCompleteIt() {
        // Registering through step one only leaves the profile incomplete.
        registerStepOne(open(RegisterBetaActivity.class), "13912345678", "654321");
        MainActivity main = loginToMain("13912345678", "654321");
        swipeLeft(main);
        assertEquals(0, page(main));
        assertTrue(dialogTexts().contains("您的资料尚未完善，完善资料并通过审核后才能接单"));
        clickInDialog("去完善");
        assertTrue(next(V2ProfileQualificationActivity.class).getBooleanExtra("need_refresh", false));

        // the square's row actions are gated the same way
        dialog().dismiss();
        tap(main, 0, R.id.confirm_accept_order);
        assertTrue(dialogTexts().contains("您的资料尚未完善，完善资料并通过审核后才能接单"));
    }

    @Test
    public void noNetworkAtStartOffersTheSettings() {
        Intent home = login(PHONE, "123456");
        // The network is turned off only after login, so the check happens when the home screen
        // opens.
        setNetwork(false);
        open(home);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("开启网络", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(300);
        assertEquals(Settings.ACTION_SETTINGS, Screens.nextStarted().getAction());
    }

    @Test
    public void eventsSwitchTabsAndCloseAndDoubleBackLeaves() {
        MainActivity main = loginToMain();
        // EventSwitch(5002) shows page 1 with the orders icon pressed, and EventSwitch(5012)
        // returns to page 0.
        EventBus.getDefault().post(new EventSwitch(5002));
        assertEquals(1, page(main));
        assertEquals(R.drawable.my_orders_pressed, icon(main, R.id.my_orders_tab_image));
        EventBus.getDefault().post(new EventSwitch(5012));
        assertEquals(0, page(main));

        // The first back press only shows the exit hint; the second one closes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());

        MainActivity again = open(intent(MainActivity.class));
        // An EventClose posted on the bus also closes a freshly opened home screen.
        EventBus.getDefault().post(new EventClose(10000));
        assertTrue(again.isFinishing());
    }
}
