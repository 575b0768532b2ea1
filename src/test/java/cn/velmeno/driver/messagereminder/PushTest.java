/*
 * Sends each kind of backend push into a signed-in home screen and checks what it leaves behind:
 * the tips, the red dot, the unread badge, the phrases spoken, a system notification whose tap
 * reopens the messages page, and an emptied list. Most tests sign in before pushing, so a live
 * screen receives the push. The clear case sends a message before sign-in, so the list has
 * something to lose when the clear push arrives.
 */
package cn.velmeno.driver.messagereminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.main.MainActivity;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pushes from the backend, delivered through the push service the app registers at start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends MessagesBase {

    @Test
    public void newOrderPushShowsTipAndSpeaks() {
        loginToMain();
        server.addOrder(new HashMap<String, String>());
        Screens.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress_container).getVisibility());
        assertTrue(spoken().contains("您有新的运单消息"));
    }

    @Test
    public void assignmentPushShowsWaitingTabTip() {
        loginToMain();
        server.assignOrder("YD1001", PHONE);
        Screens.settle();
        // The red dot is checked before any tab is tapped. The tip text is then read from 我的订单
        // after that tab is opened.
        assertEquals(View.VISIBLE, main.findViewById(R.id.redDot).getVisibility());
        main.findViewById(R.id.my_orders_tab).performClick();
        Screens.settle();
        assertTrue(texts(main).contains("您有新的指派运单，请下拉刷新"));
        assertTrue(spoken().contains("您有新的指派运单"));
    }

    @Test
    public void messagePushNotifiesAndRaisesBadge() {
        loginToMain();
        server.sendMessage(PHONE, null, "您的证件已审核通过");
        Screens.settle();
        // Opening the tab after the push loads the list, so the message text and the badge count
        // can be read below.
        messagesTab();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("速达通司机端消息提醒", shadowOf(shown.get(0)).getContentTitle().toString());
        // The notification's intent carries go_to=message_reminder. Starting MainActivity with
        // that saved intent must land on page index 2 of the view pager.
        assertEquals("message_reminder", shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("go_to"));
        assertTrue(texts().contains("您的证件已审核通过"));
        assertTrue(spoken().contains("您有新的消息提醒"));
        TextView badge = (TextView) main.findViewById(R.id.unReadBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        MainActivity tapped = open(MainActivity.class, shadowOf(shown.get(0).contentIntent).getSavedIntent());
        assertEquals(2, ((ViewPager) tapped.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void clearPushClearsTheList() {
        // The message is sent before sign-in, so it is already on the list when the tab first
        // loads.
        server.sendMessage(PHONE, null, "旧消息");
        loginToMain();
        messagesTab();
        // The clear push carries empty alias and message fields. Afterwards the list shows its
        // empty prompt and the badge is no longer visible.
        server.push("{\"type\":\"clear\",\"alias\":\"\",\"message\":\"\"}");
        Screens.settle();
        assertTrue(texts(main).contains("暂无消息提醒！"));
        assertTrue(main.findViewById(R.id.unReadBadge).getVisibility() != View.VISIBLE);
    }
}
