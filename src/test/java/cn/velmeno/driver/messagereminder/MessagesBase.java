/*
 * Keeps the MainActivity that sign-in returns, because messagesTab, list, texts and row all read
 * views from main, so loginToMain must run before any of them.
 */
package cn.velmeno.driver.messagereminder;

import android.view.View;
import android.widget.ListView;

import cn.velmeno.driver.AppTest;
import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshListView;

import java.util.List;

/** The home screen that sign-in opens, and its messages tab. */
abstract class MessagesBase extends AppTest {

    MainActivity main;

    @Override
    protected MainActivity loginToMain() {
        main = super.loginToMain();
        return main;
    }

    /** Taps the messages tab and waits for the list. */
    ListView messagesTab() {
        main.findViewById(R.id.message_reminder_tab).performClick();
        Screens.settle();
        return list();
    }

    ListView list() {
        return ((PullToRefreshListView) main.findViewById(R.id.messages_list)).getRefreshableView();
    }

    List<String> texts() {
        return Screens.texts(main.findViewById(R.id.messages_list));
    }

    View row(int i) {
        ListView l = list();
        // Turns a data index into a child slot, because children start at the first visible
        // position and include header rows. For example, index 0 with one header and first visible
        // position 0 gives child 1. A row scrolled out of view gives null.
        return l.getChildAt(i + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
    }
}
