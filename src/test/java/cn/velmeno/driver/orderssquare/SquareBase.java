package cn.velmeno.driver.orderssquare;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.model.OrderPush;
import cn.velmeno.driver.module.authorization.LoginActivity;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.personalcenter.activity.RegisterBetaActivity;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Logs in through the login screen against the backend stand-in and drives the home screen and the square. */
public abstract class SquareBase {

    static final String PHONE = "13800000000";
    BackendServer server;
    private final List<ActivityController<? extends Activity>> built = new ArrayList<>();

    @Before
    public void startBackend() {
        server = BackendServer.start();
        server.reset();
        ToastUtil.cancelToast();
    }

    @After
    public void destroyActivities() {
        for (int i = built.size() - 1; i >= 0; i--) {
            if (!built.get(i).get().isDestroyed()) built.get(i).pause().stop().destroy();
        }
        Screens.settle(300);
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) {
        assertNotNull("no activity started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
            built.add(c);
            Screens.settle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    static Intent next(Class<?> type) {
        Intent i;
        while ((i = Screens.nextStarted()) != null) {
            if (type.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) return i;
        }
        return null;
    }

    MainActivity loginToMain() {
        return loginToMain(PHONE, "123456");
    }

    /** Logs in on the login screen; returns the MainActivity intent that a successful login starts. */
    Intent login(String phone, String password) {
        LoginActivity login = open(intent(LoginActivity.class));
        ((EditText) login.findViewById(R.id.phone_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        Screens.settle();
        return next(MainActivity.class);
    }

    MainActivity loginToMain(String phone, String password) {
        return open(login(phone, password));
    }

    /** Registers a new driver on the registration screen (step one only, so the profile stays incomplete). */
    void register(String phone, String password) {
        RegisterBetaActivity reg = open(intent(RegisterBetaActivity.class));
        ((EditText) reg.findViewById(R.id.register_phone_edit)).setText(phone);
        reg.findViewById(R.id.register_send_code_button).performClick();
        Screens.settle();
        ((EditText) reg.findViewById(R.id.register_code_edit)).setText(server.smsCode(phone));
        ((EditText) reg.findViewById(R.id.register_password_edit)).setText(password);
        ((CheckBox) reg.findViewById(R.id.register_agree_checkbox)).setChecked(true);
        reg.findViewById(R.id.register_next_button).performClick();
        Screens.settle();
    }

    static void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static int page(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem();
    }

    static View square(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView();
    }

    static PullToRefreshListView pullList(MainActivity main) {
        return square(main).findViewById(R.id.list_view);
    }

    static ListView list(MainActivity main) {
        return pullList(main).getRefreshableView();
    }

    static List<String> rowSns(MainActivity main) {
        ListView lv = list(main);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            out.add(((OrderPush.Data1.Data2) lv.getItemAtPosition(i)).order_sn);
        }
        return out;
    }

    static View row(MainActivity main, int position) {
        ListView lv = list(main);
        lv.setSelection(position);
        Screens.settle(200);
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    static void tap(MainActivity main, int position, int button) {
        row(main, position).findViewById(button).performClick();
        Screens.settle();
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    static List<String> dialogTexts() {
        return Screens.texts(dialog().getWindow().getDecorView());
    }

    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("nothing shows " + text, v);
        v.performClick();
        Screens.settle();
    }

    static void clickInDialog(String text) {
        click(dialog().getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
