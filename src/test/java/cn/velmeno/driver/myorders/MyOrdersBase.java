package cn.velmeno.driver.myorders;

import static org.junit.Assert.assertNotNull;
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
    <T extends Activity> T open(Intent intent) {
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

    /** The next activity the app started of this type (others started before it are passed over). */
    Intent started(Class<?> type) {
        for (Intent i = Screens.nextStarted(); i != null; i = Screens.nextStarted()) {
            if (type.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    <T extends Activity> T openNext(Class<T> type) {
        return open(started(type));
    }

    void login() {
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
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyOrdersFragment) return f.getView();
        }
        throw new AssertionError("no MyOrdersFragment");
    }

    /** Taps a child tab of 我的订单 and returns its list. */
    ListView tab(int tabId, int listId) {
        myOrders().findViewById(tabId).performClick();
        Screens.settle();
        return list(listId);
    }

    ListView list(int listId) {
        return ((PullToRefreshListView) myOrders().findViewById(listId)).getRefreshableView();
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

    /** Lays the list out tall enough to show every row, as scrolling to its end would. */
    static void showAll(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
    }

    static String texts(View view) {
        return String.join("|", Screens.texts(view));
    }

    static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    static View byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static void click(View root, String text) {
        View v = byText(root, text);
        assertNotNull("no view: " + text, v);
        v.performClick();
        Screens.settle();
    }

    JsonObject order(String sn) {
        return JsonParser.parseString(server.order(sn)).getAsJsonObject();
    }

    /** A location fix of the device, as the platform LocationManager reports it. */
    static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
        shadowOf(lm).simulateLocation(l);
    }

    /** Photos on the device, then the add cell of a photo grid, the popup's album entry and the picker with all checked. */
    static void addPhotos(Activity activity, AdapterView<?> grid, int albumId, int count) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        for (int n = 0; n < count; n++) {
            BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            img.setRGB(n, n, 0xff0000);
            ImageIO.write(img, "jpg", new File(dir, "photo" + System.nanoTime() + ".jpg"));
        }
        int last = grid.getCount() - 1;
        grid.performItemClick(null, last, last);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(albumId).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<PhotoPickerActivity> picker = Robolectric.buildActivity(PhotoPickerActivity.class, request).setup();
        ListView photos = (ListView) ((ViewGroup) ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int i = 0, added = 0; added < count; i++) {
            if (!photos.isItemChecked(i)) {
                photos.performItemClick(null, i, i);
                added++;
            }
        }
        byText(picker.get().getWindow().getDecorView(), "完成").performClick();
        shadowOf(activity).receiveResult(request, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        picker.pause().stop().destroy();
        Screens.settle(300);
    }
}
