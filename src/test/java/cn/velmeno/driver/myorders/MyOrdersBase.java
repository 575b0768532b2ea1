package cn.velmeno.driver.myorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;
import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.model.OrdersTransportation;
import cn.velmeno.driver.module.authorization.LoginActivity;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.myorders.fragment.MyOrdersFragment;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.library.photopicker.PhotoPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** Logs in through the login screen, opens 我的订单 and drives the order screens against the stand-in. */
public abstract class MyOrdersBase {

    static final String PHONE = "13800000000";
    BackendServer server;
    MainActivity main;
    private final List<ActivityController<? extends Activity>> built = new ArrayList<>();

    @Before
    public void setUp() {
        server = BackendServer.start();
        server.reset();
        ToastUtil.cancelToast();
    }

    @After
    public void tearDown() {
        for (int i = built.size() - 1; i >= 0; i--) {
            if (!built.get(i).get().isDestroyed()) built.get(i).pause().stop().destroy();
        }
        Screens.settle(300);
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        built.add(c);
        Screens.settle();
        return c.get();
    }

    /** The next activity of this type that the app started. */
    static Intent started(Class<?> type) {
        for (Intent i = Screens.nextStarted(); i != null; i = Screens.nextStarted()) {
            if (type.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    <T extends Activity> T openNext(Class<T> type) throws ClassNotFoundException {
        return open(started(type));
    }

    void login() throws ClassNotFoundException {
        LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.phone_edit)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password_edit)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        Screens.settle();
        main = openNext(MainActivity.class);
        main.findViewById(R.id.my_orders_tab).performClick();
        Screens.settle();
    }

    View myOrders() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyOrdersFragment) return f.getView();
        return null;
    }

    /** Taps a child tab of 我的订单 (which loads it again) and returns its list. */
    ListView tab(int tabId, int listId) {
        myOrders().findViewById(tabId).performClick();
        Screens.settle();
        return list(listId);
    }

    ListView list(int listId) {
        return ((PullToRefreshListView) myOrders().findViewById(listId)).getRefreshableView();
    }

    /** Lays the list out tall enough to show every row, as scrolling to its end does. */
    static void showAll(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
    }

    static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row of an order, or null when the list does not hold it. */
    static View row(ListView list, String sn) {
        showAll(list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof OrdersTransportation.DataA.DataB && sn.equals(((OrdersTransportation.DataA.DataB) item).order_sn)) {
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    static void tap(ListView list, String sn, int viewId) {
        row(list, sn).findViewById(viewId).performClick();
        Screens.settle();
    }

    static String texts(Object screen) {
        View v = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
        return String.join("|", Screens.texts(v));
    }

    static void assertShows(Object screen, String... parts) {
        for (String part : parts) assertTrue(part + " not in " + texts(screen), texts(screen).contains(part));
    }

    static View byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = byText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    static void click(Activity screen, String text) {
        byText(screen.getWindow().getDecorView(), text).performClick();
        Screens.settle();
    }

    JsonObject order(String sn) {
        return JsonParser.parseString(server.order(sn)).getAsJsonObject();
    }

    void assertStatus(String sn, String status) {
        assertEquals(sn, status, order(sn).get("order_status").getAsString());
    }

    /** A location fix of the device, as the platform LocationManager reports it. */
    static void fix(double lat, double lng) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
    }

    /** New photos on the device, then the grid's add cell, the popup's album entry, and the picker with them checked. */
    static void addPhotos(Activity screen, int gridId, int albumId, int count) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        for (int n = 0; n < count; n++) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "p" + System.nanoTime() + ".jpg"));
        }
        AdapterView<?> grid = screen.findViewById(gridId);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(albumId).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityController<PhotoPickerActivity> picker = Robolectric.buildActivity(PhotoPickerActivity.class, request).setup();
        ListView photos = (ListView) ((ViewGroup) ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int i = 0, added = 0; added < count; i++) {
            if (!photos.isItemChecked(i)) {
                photos.performItemClick(null, i, i);
                added++;
            }
        }
        byText(picker.get().getWindow().getDecorView(), "完成").performClick();
        shadowOf(screen).receiveResult(request, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        picker.pause().stop().destroy();
        Screens.settle(300);
    }
}
