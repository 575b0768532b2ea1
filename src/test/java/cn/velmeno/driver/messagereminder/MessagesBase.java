package cn.velmeno.driver.messagereminder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendServer;
import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.authorization.LoginActivity;
import cn.velmeno.driver.module.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Logs in as the seeded driver through the login screen and opens the home screen that login starts. */
abstract class MessagesBase {

    static final String PHONE = "13800000000";

    BackendServer server;
    MainActivity main;
    private final List<ActivityController<? extends Activity>> built = new ArrayList<>();

    @Before
    public void startBackend() {
        server = BackendServer.start();
        server.reset();
    }

    @After
    public void destroyActivities() {
        for (int i = built.size() - 1; i >= 0; i--) {
            if (!built.get(i).get().isDestroyed()) built.get(i).pause().stop().destroy();
        }
        Screens.settle(300);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        built.add(c);
        Screens.settle();
        return c.get();
    }

    MainActivity login() {
        LoginActivity login = open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.phone_edit)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password_edit)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        Screens.settle();
        Intent next = Screens.nextStarted();
        while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = Screens.nextStarted();
        }
        main = open(MainActivity.class, next);
        return main;
    }

    /** Taps the messages tab and waits for the list. */
    ListView messagesTab() {
        main.findViewById(R.id.message_reminder_tab).performClick();
        Screens.settle();
        return list();
    }

    ListView list() {
        return ((cn.velmeno.driver.ui.pulltorefresh.PullToRefreshListView) main.findViewById(R.id.messages_list)).getRefreshableView();
    }

    List<String> texts() {
        return Screens.texts(main.findViewById(R.id.messages_list));
    }

    View row(int i) {
        ListView l = list();
        return l.getChildAt(i + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
    }
}
