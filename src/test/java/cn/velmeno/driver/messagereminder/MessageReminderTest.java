/*
 * Exercises the messages tab of the main screen against messages queued on the test server before
 * sign-in. Rows appear newest first, so row(0) is the last message sent. Tests tap a row's
 * subtitle, read the next started intent to see where it routes, and then check the unread badge
 * and red hints. Clearing goes through a ConfirmClearMessageFragment dialog, and paging is driven
 * offline and back online through the MessagesBase helpers.
 */
package cn.velmeno.driver.messagereminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.messagereminder.fragment.ConfirmClearMessageFragment;
import cn.velmeno.driver.module.myorders.activity.ArrivedDeliveryPlaceActivity;
import cn.velmeno.driver.module.myorders.activity.ExceptionDeclarationActivity;
import cn.velmeno.driver.module.myorders.activity.OrderInTransportationActivity;
import cn.velmeno.driver.module.myorders.activity.OrderWaitingCheckedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tab 3: the message list, opening an order message, clearing all. */
@RunWith(RobolectricTestRunner.class)
public class MessageReminderTest extends MessagesBase {

    @Test
    public void listsMessagesAndCountsUnread() {
        server.sendMessage(PHONE, null, "系统通知：春节期间照常接单");
        server.sendMessage(PHONE, "YD3001", "运单YD3001请按时装货");
        server.sendMessage(PHONE, null, "请完善常跑线路");
        loginToMain();
        TextView badge = (TextView) main.findViewById(R.id.unReadBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge counts all three unread messages.
        assertEquals("3", badge.getText().toString());
        messagesTab();
        assertTrue(texts().containsAll(java.util.Arrays.asList(
                "请完善常跑线路", "运单YD3001请按时装货", "系统通知：春节期间照常接单")));
        row(0).findViewById(R.id.fragment_message_subtitleLayout).performClick(); // not an order message
        Screens.settle(500);
        // A message with no order number opens no screen.
        assertEquals(null, Screens.nextStarted());
    }

    @Test
    public void opensOrderMessageAtItsStatusAndMarksItRead() {
        server.sendMessage(PHONE, "YD3001", "运单YD3001请前往发货地");
        loginToMain();
        messagesTab();
        // Unread rows show a red hint, which must be hidden once the message is opened, along with
        // the tab badge.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.layout_message_red_hint_iv).getVisibility());
        row(0).findViewById(R.id.fragment_message_subtitleLayout).performClick();
        Screens.settle();
        Intent next = Screens.nextStarted();
        assertEquals(ArrivedDeliveryPlaceActivity.class.getName(), next.getComponent().getClassName());
        // This order message routes to ArrivedDeliveryPlaceActivity with its order number as
        // order_sn.
        assertEquals("YD3001", next.getStringExtra("order_sn"));
        assertTrue(row(0).findViewById(R.id.layout_message_red_hint_iv).getVisibility() != View.VISIBLE);
        assertTrue(main.findViewById(R.id.unReadBadge).getVisibility() != View.VISIBLE);
    }

    @Test
    public void clearsAllMessages() {
        server.sendMessage(PHONE, null, "第一条");
        server.sendMessage(PHONE, null, "第二条");
        loginToMain();
        messagesTab();
        main.findViewById(R.id.messages_top_bar_clear_Tv).performClick();
        Screens.settle(500);
        // Finds the confirm dialog among the main screen's fragments; it stays null if none was
        // shown, and the next line would then fail.
        DialogFragment confirm = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmClearMessageFragment) confirm = (DialogFragment) f;
        }
        assertTrue(texts(confirm.getDialog()).contains("您确认清空所有消息吗？"));
        // Confirming must give the success toast, the empty-state text, no old rows and no badge.
        confirm.getDialog().findViewById(R.id.confirm_button).performClick();
        Screens.settle();
        assertEquals("清空成功！", toast());
        assertTrue(texts(main).contains("暂无消息提醒！"));
        assertFalse(texts().contains("第一条"));
        assertTrue(main.findViewById(R.id.unReadBadge).getVisibility() != View.VISIBLE);
    }

    /** Routing by the order's state: in transit (7.0), an exception, and a message already read. */
    @Test
    public void routesOrderMessagesByStatus() {
        // Sent in this order, the rows read YD3002, YD3004, YD3003 from the top.
        server.sendMessage(PHONE, "YD3003", "运单YD3003待验收");
        server.sendMessage(PHONE, "YD3004", "运单YD3004异常处理中");
        server.sendMessage(PHONE, "YD3002", "运单YD3002运输中");
        loginToMain();
        messagesTab();
        row(0).findViewById(R.id.fragment_message_subtitleLayout).performClick();
        Screens.settle();
        assertEquals(OrderInTransportationActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        row(1).findViewById(R.id.fragment_message_subtitleLayout).performClick();
        Screens.settle();
        Intent exception = Screens.nextStarted();
        assertEquals(ExceptionDeclarationActivity.class.getName(), exception.getComponent().getClassName());
        // The exception route passes etype 2 along with the order.
        assertEquals(2, exception.getIntExtra("etype", 0));
        // The first tap on the unread row marks it read; whatever it starts is discarded before
        // the second tap is checked.
        row(2).findViewById(R.id.fragment_message_subtitleLayout).performClick();
        Screens.settle();
        Screens.nextStarted();
        row(2).findViewById(R.id.fragment_message_subtitleLayout).performClick(); // now read: opened at once
        Screens.settle();
        assertEquals(OrderWaitingCheckedActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    /** A next page that fails offline leaves the error view; its retry reloads from the first page. */
    @Test
    public void retryAfterAFailedNextPageStartsFromPageOne() {
        // Forty messages give the list a next page to fail on when it is scrolled to its end
        // offline.
        for (int i = 1; i <= 40; i++) server.sendMessage(PHONE, null, "消息" + i);
        loginToMain();
        messagesTab();
        setNetwork(false);
        scrollToEnd(list());
        assertEquals("网络连接失败，请检查一下网络设置", toast());
        setNetwork(true);
        // The error view's retry reloads from page one; 消息40 was sent last, so it comes first in
        // the newest-first list, and finding it shows the reload filled the list.
        click(main, R.id.btn_error_state_refresh);
        showAll(list());
        assertTrue(texts().contains("消息40"));
    }

    @Test
    public void clearingAnEmptyListOnlySaysSo() {
        loginToMain();
        messagesTab();
        assertTrue(texts(main).contains("暂无消息提醒！"));
        // With nothing listed, the clear tap only toasts the empty-state text and adds no confirm
        // fragment.
        main.findViewById(R.id.messages_top_bar_clear_Tv).performClick();
        Screens.settle(300);
        assertEquals("暂无消息提醒！", toast());
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof ConfirmClearMessageFragment);
        }
    }
}
