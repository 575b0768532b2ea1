package cn.velmeno.driver.shared;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.model.OrdersTransportation;
import cn.velmeno.driver.module.authorization.LoginActivity;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshListView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.management.ObjectName;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Signs in through the login screen; drives the screens against the stand-in, which can be made to fail or answer late. */
public abstract class SharedBase {

    BackendServer server;
    final List<ActivityController<? extends Activity>> built = new ArrayList<>();

    @Before
    public void startBackend() {
        server = BackendServer.start();
        server.reset();
        ToastUtil.cancelToast();
    }

    @After
    public void destroyAll() throws Exception {
        serve(null);
        for (int i = built.size() - 1; i >= 0; i--) {
            if (!built.get(i).get().isDestroyed()) built.get(i).pause().stop().destroy();
        }
        Screens.settle(300);
    }

    /** The stand-in's HTTP(S) servers answer through this handler (null: the stand-in itself again). */
    static void serve(HttpHandler h) throws Exception {
        Object[] s = (Object[]) ManagementFactory.getPlatformMBeanServer()
                .getAttribute(new ObjectName("backend:type=BackendServer"), "Servers");
        for (int i = 0; i < 2; i++) {
            ((HttpServer) s[i]).removeContext("/");
            ((HttpServer) s[i]).createContext("/", h != null ? h : (HttpHandler) s[2]);
        }
    }

    /** The server fails every request: with this HTTP status, or (0) by dropping the connection unanswered. */
    static void down(int status) throws Exception {
        serve(ex -> {
            if (status > 0) ex.sendResponseHeaders(status, -1);
            ex.close();
        });
    }

    /** Requests whose path holds this text wait until the returned latch is released; others are answered. */
    static CountDownLatch hold(String path) throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        Object[] s = (Object[]) ManagementFactory.getPlatformMBeanServer()
                .getAttribute(new ObjectName("backend:type=BackendServer"), "Servers");
        HttpHandler real = (HttpHandler) s[2];
        serve(ex -> {
            try {
                if (ex.getRequestURI().getPath().contains(path)) gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            real.handle(ex);
        });
        return gate;
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> ActivityController<T> build(Intent intent) {
        assertNotNull("no activity started", intent);
        try {
            ActivityController<T> c = Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            built.add(c);
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    <T extends Activity> T open(Intent intent) {
        T a = this.<T>build(intent).get();
        Screens.settle();
        return a;
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The next started activity of this type (others started on the way are passed over), or null. */
    static Intent next(Class<?> type) {
        for (Intent i = Screens.nextStarted(); i != null; i = Screens.nextStarted()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    MainActivity login() {
        LoginActivity login = open(intent(LoginActivity.class));
        ((EditText) login.findViewById(R.id.phone_edit)).setText("13800000000");
        ((EditText) login.findViewById(R.id.password_edit)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        Screens.settle();
        return open(next(MainActivity.class));
    }

    /** Taps a tab of 我的订单 and returns the list it shows, laid out tall enough to hold every row. */
    static ListView myOrdersList(MainActivity main, int tabId, int listId) {
        main.findViewById(R.id.my_orders_tab).performClick();
        Screens.settle();
        main.findViewById(tabId).performClick();
        Screens.settle();
        return layout(((PullToRefreshListView) main.findViewById(listId)).getRefreshableView());
    }

    static ListView layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    /** The row that shows this order. */
    static View row(ListView list, String sn) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof OrdersTransportation.DataA.DataB && sn.equals(((OrdersTransportation.DataA.DataB) item).order_sn)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + sn);
    }

    /** The text of a paged list's footer. */
    static TextView footer(ListView list) {
        return (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("nothing shows " + text, v);
        v.performClick();
        Screens.settle();
    }
}
