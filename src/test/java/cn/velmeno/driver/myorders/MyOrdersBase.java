/*
 * Signs in, opens 我的订单 on the resulting MainActivity, and then looks up that tab's fragment view
 * afresh on each call, so child tabs, lists and rows are read from whatever fragment is current.
 * Tests call loginToMyOrders first, because myOrders, tab and list all dereference main. fix sets
 * the device location and addPhotos puts album photos on the device and picks them, so the order
 * screens have both when they submit.
 */
package cn.velmeno.driver.myorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.velmeno.driver.AppTest;
import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.main.MainActivity;
import cn.velmeno.driver.module.myorders.fragment.MyOrdersFragment;
import cn.velmeno.driver.ui.pulltorefresh.PullToRefreshListView;

import com.library.photopicker.PhotoPickerActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** Opens 我的订单 on the home screen that sign-in starts and drives the order screens against the stand-in. */
public abstract class MyOrdersBase extends AppTest {

    MainActivity main;

    void loginToMyOrders() {
        main = loginToMain();
        main.findViewById(R.id.my_orders_tab).performClick();
        Screens.settle();
    }

    View myOrders() {
        // Returns the view of the first MyOrdersFragment the support fragment manager holds, or
        // null when none is attached. Callers use the result directly, so 我的订单 must already be
        // open.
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

    static void tap(ListView list, String sn, int viewId) {
        orderRow(list, sn).findViewById(viewId).performClick();
        Screens.settle();
    }

    static void assertShows(Object screen, String... parts) {
        // Joins every text on the screen with | so that a failed check prints all of it. Each part
        // is matched as a substring of the joined string.
        String shown = String.join("|", texts(screen));
        for (String part : parts) assertTrue(part + " not in " + shown, shown.contains(part));
    }

    void assertStatus(String sn, String status) {
        // The order number is the assertion message, so a wrong status names the order it belongs
        // to.
        assertEquals(sn, status, status(sn));
    }

    /** A location fix of the device, as the platform LocationManager reports it. */
    static void fix(double lat, double lng) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The current time is stamped on the location, so it carries a real timestamp rather than
        // 0.
        l.setTime(System.currentTimeMillis());
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // The network provider is enabled as well as given the last known location, so a screen
        // that looks for an enabled provider finds one.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
    }

    /** New photos on the device, then the grid's add cell, the popup's album entry, and the picker with them checked. */
    void addPhotos(Activity screen, int gridId, int albumId, int count) throws Exception {
        // Puts count new photos on the device before the picker opens, so the picker has them to
        // list.
        for (int n = 0; n < count; n++) {
            photoOnPhone();
        }
        AdapterView<?> grid = screen.findViewById(gridId);
        // The add cell is the grid's last item, so the click goes to position getCount() - 1.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(albumId).performClick();
        pick(screen, PhotoPickerActivity.class, picker -> {
            ListView photos = photoList(picker);
            // Walks the picker's rows from the top and clicks only unchecked ones until count have
            // been added. For example, count 1 with row 0 already checked clicks row 1. The loop
            // has no upper bound, so the picker must hold at least count unchecked photos.
            for (int i = 0, added = 0; added < count; i++) {
                if (!photos.isItemChecked(i)) {
                    photos.performItemClick(null, i, i);
                    added++;
                }
            }
            click(picker, "完成");
        });
    }
}
