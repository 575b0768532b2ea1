package cn.velmeno.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import backend.BackendServer;
import cn.velmeno.driver.model.OrdersTransportation;
import cn.velmeno.driver.module.authorization.LoginActivity;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.personalcenter.activity.RegisterBetaActivity;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshListView;
import cn.velmeno.driver.util.AppPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The base of the job tests: the backend stand-in started and reset, sign-in through the real login screen, the
 * activities a test builds destroyed after it (EventBus subscribers must not leak), pickers answered through their
 * own screens, and what the user sees read back.
 */
public abstract class AppTest {

    /** The seeded driver: complete, approved profile. */
    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "123456";

    protected BackendServer server;
    private final List<ActivityController<? extends Activity>> built = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private int startId;

    @Before
    public void startBackend() {
        server = BackendServer.start();
        server.reset();
        ToastUtil.cancelToast();
    }

    @After
    public void destroyActivities() {
        for (ServiceController<? extends Service> s : services) {
            s.destroy();
        }
        for (int i = built.size() - 1; i >= 0; i--) {
            if (!built.get(i).get().isDestroyed()) {
                built.get(i).pause().stop().destroy();
            }
        }
        Screens.settle(300);
    }

    // ---- activities ----

    protected static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Builds the activity as the system would (destroyed after the test), without letting answers arrive. */
    protected <T extends Activity> ActivityController<T> build(Intent intent) {
        assertNotNull("no activity started", intent);
        try {
            ActivityController<T> c = Screens.build(intent);
            built.add(c);
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T open(Intent intent) {
        T a = this.<T>build(intent).get();
        Screens.settle();
        return a;
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        built.add(c);
        Screens.settle();
        return c.get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, intent(type));
    }

    /** The next started activity of this type (others started since are passed over), or null. */
    protected static Intent next(Class<?> type) {
        for (Intent i = Screens.nextStarted(); i != null; i = Screens.nextStarted()) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    protected static Intent started(Class<?> type) {
        Intent i = next(type);
        // A slow first answer of the backend (a cold JVM) may still be on its way.
        for (int n = 0; i == null && n < 5; n++) {
            Screens.settle();
            i = next(type);
        }
        assertNotNull("not started: " + type.getSimpleName(), i);
        return i;
    }

    /** Builds the activity that was started last, which must be of this type. */
    protected <T extends Activity> T openNext(Class<T> type) {
        Intent next = Screens.nextStarted();
        assertNotNull("not started: " + type.getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** Runs the next started service of this type as the system would (create, then its start command). */
    protected <T extends Service> T startedService(Class<T> type) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                ServiceController<T> c = Robolectric.buildService(type, i).create().startCommand(0, ++startId);
                services.add(c);
                return c.get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    // ---- sign-in ----

    /** Types phone and password on the login screen and taps 登录; what it starts is left to the test. */
    protected LoginActivity signIn(String phone, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.phone_edit, phone);
        type(login, R.id.password_edit, password);
        click(login, R.id.login_button);
        return login;
    }

    /** Signs in as the seeded driver (the login screen stores token and sign); the home screen is not opened. */
    protected void signIn() {
        LoginActivity login = signIn(PHONE, PASSWORD);
        while (Screens.nextStarted() != null || shadowOf(login).getNextStartedActivityForResult() != null) {
        }
    }

    /** Signs in; returns the intent of the home screen that sign-in starts. */
    protected Intent login(String phone, String password) {
        signIn(phone, password);
        return started(MainActivity.class);
    }

    protected Intent login() {
        return login(PHONE, PASSWORD);
    }

    protected MainActivity loginToMain(String phone, String password) {
        return open(MainActivity.class, login(phone, password));
    }

    protected MainActivity loginToMain() {
        return loginToMain(PHONE, PASSWORD);
    }

    /** Registration step one: phone, the SMS code the stand-in sent, password, agreement, 下一步. */
    protected void registerStepOne(RegisterBetaActivity reg, String phone, String password) {
        type(reg, R.id.register_phone_edit, phone);
        click(reg, R.id.register_send_code_button);
        type(reg, R.id.register_code_edit, server.smsCode(phone));
        type(reg, R.id.register_password_edit, password);
        ((CheckBox) reg.findViewById(R.id.register_agree_checkbox)).setChecked(true);
        click(reg, R.id.register_next_button);
    }

    // ---- pickers ----

    public interface Pick {
        void in(Activity picker) throws Exception;
    }

    /** Opens what {@code host} started last for a result (of this type), lets the user pick and hands the answer back. */
    protected <T extends Activity> T pick(Activity host, Class<T> type, Pick pick) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", request);
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        while (Screens.nextStarted() != null) {
        }
        T picker = open(type, request.intent);
        pick.in(picker);
        shadowOf(host).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Screens.settle();
        return picker;
    }

    /** ProvinceSelectorActivity: start province on page "a", end province on page "b". */
    protected static Pick provinces(String from, String to) {
        return p -> {
            clickRow(page(p, "a"), from);
            clickRow(page(p, "b"), to);
        };
    }

    private static ListView page(Activity picker, String tag) {
        return (ListView) ((FragmentActivity) picker).getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.cityListView);
    }

    /** CitySelectActivity: a province, then one of its cities. */
    protected static Pick city(String province, String city) {
        return p -> {
            clickRow((AdapterView<?>) p.findViewById(R.id.cityListView), province);
            clickRow((AdapterView<?>) p.findViewById(R.id.cityListView), city);
        };
    }

    /** TruckTypeSelectorActivity: the cell of this truck type. */
    protected static Pick truckType(String type) {
        return p -> clickRow((AdapterView<?>) p.findViewById(R.id.truck_type_grid), type);
    }

    /** A new photo on the phone (the newest, so listed first by the photo picker stand-in); returns its path. */
    protected static String photoOnPhone() throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "IMG_" + System.nanoTime() + ".jpg");
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getAbsolutePath();
    }

    /** The list of photos in the photo picker stand-in. */
    protected static ListView photoList(Activity picker) {
        return (ListView) find(picker.getWindow().getDecorView(), v -> v instanceof ListView);
    }

    // ---- what the user sees and does ----

    /** The texts an activity, a dialog or a view shows, in layout order. */
    protected static List<String> texts(Object screen) {
        return Screens.texts(screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                : screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : (View) screen);
    }

    /** The first visible view that matches. */
    protected static View find(View root, Predicate<View> match) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static View find(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    protected static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        Screens.settle();
    }

    protected static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Screens.settle();
    }

    protected static void type(Object screen, int id, String text) {
        ((EditText) (screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id)))
                .setText(text);
    }

    /** Taps the row of an adapter view that shows this text. */
    protected static void clickRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                Screens.settle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    protected static List<String> dialogTexts() {
        return texts(dialog());
    }

    protected static void clickInDialog(String text) {
        click(dialog().getWindow().getDecorView(), text);
    }

    /** What the app stored on the phone under this key ("" when nothing). */
    protected static String pref(String key) {
        return AppPreferences.getInstance().getString(key, "");
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the TTS stand-in was given to speak. */
    protected static List<String> spoken() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TTS")) {
            out.add(item.msg);
        }
        return out;
    }

    protected static void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    // ---- lists ----

    /** The orders square: the home screen's first page. */
    protected static View squarePage(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView();
    }

    protected static PullToRefreshListView squareList(MainActivity main) {
        return squarePage(main).findViewById(R.id.list_view);
    }

    /** Drags the list down from its top far enough to refresh. */
    protected static void pullDown(PullToRefreshListView lv) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {20, 60, 200, 400};
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
        Screens.settle();
    }

    /** Scrolls the list down to its last row, as a finger would. */
    protected static void scrollToEnd(ListView lv) {
        for (int i = 0; i < 100 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
            lv.scrollListBy(300);
            Screens.settle(100);
        }
    }

    /** Lays the list out tall enough to show every row, as scrolling to its end does. */
    protected static ListView showAll(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    protected static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row of an order in a list of 我的订单, or null when the list does not hold it. */
    protected static View orderRow(ListView list, String sn) {
        showAll(list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof OrdersTransportation.DataA.DataB && sn.equals(((OrdersTransportation.DataA.DataB) item).order_sn)) {
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    // ---- the server's state ----

    protected JsonObject user(String phone) {
        return JsonParser.parseString(server.user(phone)).getAsJsonObject();
    }

    protected JsonObject order(String sn) {
        return JsonParser.parseString(server.order(sn)).getAsJsonObject();
    }

    protected String status(String sn) {
        return order(sn).get("order_status").getAsString();
    }
}
