package cn.velmeno.driver.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.EditText;

import backend.BackendServer;
import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.authorization.LoginActivity;
import cn.velmeno.driver.module.main.MainActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/** Backend stand-in, login through the login screen, services run as the system runs them, fixes fed to the platform LocationManager. */
public abstract class LocationBase {

    /** The device's geocoder: answers every query with the address the test gives (Robolectric's own can't be fed per new instance). */
    @Implements(Geocoder.class)
    public static class FedGeocoder {
        static String address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (address == null) {
                return Collections.emptyList();
            }
            Address found = new Address(Locale.CHINA);
            found.setAddressLine(0, address);
            found.setLatitude(latitude);
            found.setLongitude(longitude);
            return Collections.singletonList(found);
        }
    }

    protected static final String PHONE = "13800000000";
    protected BackendServer server;
    protected Application app;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private int startId;

    @Before
    public void startBackend() {
        server = BackendServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        FedGeocoder.address = null;
        // Granted at install (targetSdk 22); both providers on, as on a phone with location enabled.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void destroyAll() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isDestroyed()) {
                activities.get(i).pause().stop().destroy();
            }
        }
        for (ServiceController<? extends Service> s : services) {
            s.destroy();
        }
        Screens.settle(300);
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        activities.add(c);
        Screens.settle();
        return c.get();
    }

    /** Logs in as the seeded driver; returns the intent of the home screen that login starts. */
    protected Intent login() {
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.phone_edit)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password_edit)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        Screens.settle();
        Intent next;
        while ((next = Screens.nextStarted()) != null) {
            if (MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("login did not start MainActivity");
    }

    protected MainActivity loginToMain() {
        return open(MainActivity.class, login());
    }

    /** Runs the next started service of this type as the system would (create, then its start command). */
    protected <T extends Service> T startedService(Class<T> type) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                ServiceController<T> c = Robolectric.buildService(type, i).create().startCommand(0, ++startId);
                services.add(c);
                return c.get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** A fix from the GPS receiver. */
    protected void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** What the TTS stand-in was given to speak. */
    protected List<String> spoken() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TTS")) {
            out.add(item.msg);
        }
        return out;
    }

    protected JsonObject user() {
        return JsonParser.parseString(server.user(PHONE)).getAsJsonObject();
    }

    protected String status(String orderSn) {
        return JsonParser.parseString(server.order(orderSn)).getAsJsonObject().get("order_status").getAsString();
    }
}
