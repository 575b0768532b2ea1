package cn.velmeno.driver.shared;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeno.driver.AppTest;
import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshListView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.management.ManagementFactory;
import java.util.concurrent.CountDownLatch;

import javax.management.ObjectName;

import org.junit.After;

/** The stand-in can be made to fail or answer late; the lists of 我的订单 and paged lists read back. */
public abstract class SharedBase extends AppTest {

    @After
    public void serveAgain() throws Exception {
        serve(null);
    }

    /** The stand-in's HTTP(S) servers answer through this handler (null: the stand-in itself again). */
    static void serve(HttpHandler h) throws Exception {
        Object[] s = servers();
        for (int i = 0; i < 2; i++) {
            ((HttpServer) s[i]).removeContext("/");
            ((HttpServer) s[i]).createContext("/", h != null ? h : (HttpHandler) s[2]);
        }
    }

    /** The stand-in's HTTP and HTTPS servers and its own handler. */
    private static Object[] servers() throws Exception {
        return (Object[]) ManagementFactory.getPlatformMBeanServer()
                .getAttribute(new ObjectName("backend:type=BackendServer"), "Servers");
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
        HttpHandler real = (HttpHandler) servers()[2];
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

    /** Taps a tab of 我的订单 and returns the list it shows, laid out tall enough to hold every row. */
    static ListView myOrdersList(MainActivity main, int tabId, int listId) {
        main.findViewById(R.id.my_orders_tab).performClick();
        Screens.settle();
        main.findViewById(tabId).performClick();
        Screens.settle();
        return showAll(((PullToRefreshListView) main.findViewById(listId)).getRefreshableView());
    }

    /** The row that shows this order. */
    static View row(ListView list, String sn) {
        View row = orderRow(list, sn);
        assertNotNull("no row " + sn, row);
        return row;
    }

    /** The text of a paged list's footer. */
    static TextView footer(ListView list) {
        return (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
    }
}
