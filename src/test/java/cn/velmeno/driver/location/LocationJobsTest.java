/*
 * Runs the app's location services as the platform would, feeding GPS fixes through
 * LocationBase.fix and geocoder answers through FedGeocoder.address, while the test server records
 * what is posted. Each test signs in, opens a screen or fires the scheduled alarm, and confirms
 * with startedService that the expected service was started. It then feeds a fix and settles
 * before checking screen text, the server's user record, spoken phrases or broadcasts.
 * FedGeocoder.address is set before the fix it should answer, so the lookup for that fix sees it;
 * LocationBase clears it before each test.
 */
package cn.velmeno.driver.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.Screens;
import cn.velmeno.driver.module.myorders.activity.MonitoringActivity;
import cn.velmeno.driver.module.myorders.activity.OrderInTransportationActivity;
import cn.velmeno.driver.module.myorders.activity.SimpleNaviActivity;
import cn.velmeno.driver.service.AMapLocationService;
import cn.velmeno.driver.service.DestinationGeoFenceService;
import cn.velmeno.driver.service.HeartbeatService;
import cn.velmeno.driver.service.PositioningOnceService;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationBase.FedGeocoder.class)
public class LocationJobsTest extends LocationBase {

    @Test
    public void inTransitScreenShowsAddressOfFix() {
        login();
        // The in-transit screen shows a locating message until a fix and its address arrive.
        OrderInTransportationActivity screen = open(OrderInTransportationActivity.class,
                intent(OrderInTransportationActivity.class).putExtra("order_sn", "YD3002"));
        TextView status = (TextView) screen.findViewById(R.id.status);
        assertEquals("正在定位中...", status.getText().toString());
        // Opening the screen must start the location service; the fix is fed only after that.
        startedService(AMapLocationService.class);
        FedGeocoder.address = "江苏省无锡市新吴区长江路7号";
        fix(31.49, 120.31);
        Screens.settle(500);
        assertEquals("江苏省无锡市新吴区长江路7号", status.getText().toString());
        // After reporting one address the location service must have been stopped.
        assertEquals(AMapLocationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void positionIsReportedOnSchedule() {
        loginToMain();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The position report is a repeating alarm every 30000 ms, that is 30 seconds; firing it
        // by hand starts the polling service.
        assertEquals(30000, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        startedService(PollingService.class);
        FedGeocoder.address = "江苏省苏州市吴中区东吴北路1号";
        fix(31.27, 120.62);
        Screens.settle();
        JsonObject location = user(PHONE).getAsJsonObject("location");
        // The posted latitude and longitude must match the fix within 1e-9, and the geocoder's
        // address is posted with them.
        assertEquals(31.27, location.get("lat").getAsDouble(), 1e-9);
        assertEquals(120.62, location.get("lng").getAsDouble(), 1e-9);
        assertEquals("江苏省苏州市吴中区东吴北路1号", location.get("address").getAsString());
    }

    @Test
    public void failedFixReportsNoPosition() {
        loginToMain();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, so no fix can arrive for the services started below.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        PollingService polling = startedService(PollingService.class);
        Screens.settle();
        // With no fix, the server's location stays JSON null and the polling service stops itself.
        assertTrue(user(PHONE).get("location").isJsonNull());
        assertTrue(shadowOf(polling).isStoppedBySelf());

        // The one-shot positioning service is started directly, then checked to store no latitude
        // and start no follow-up service.
        app.startService(new Intent(app, PositioningOnceService.class));
        startedService(PositioningOnceService.class);
        Screens.settle();
        assertEquals("", pref("latitude"));
        assertEquals(null, shadowOf(app).getNextStartedService()); // no position posted for geocoding
    }

    /** The in-transit screen starts the fence around the consignee once the order's details have come back. */
    @Test
    public void enteringDestinationFenceIsReportedAndSpoken() {
        loginToMain();
        open(OrderInTransportationActivity.class, intent(OrderInTransportationActivity.class).putExtra("order_sn", "YD3002"));
        startedService(DestinationGeoFenceService.class);
        fix(31.35, 120.70); // about 5.5 km away
        // The longer settle gives the order details time to come back, which is when the fence
        // starts; the first fix is outside it, so the status stays 7.0 and nothing is spoken.
        Screens.settle(2500);
        assertEquals("7.0", status("YD3002"));
        assertTrue(spoken().isEmpty());
        fix(31.302, 120.701); // inside the 1000 m fence
        Screens.settle();
        // Entering the fence moves the order to 7.5 and speaks only the fence-entry prompt.
        assertEquals("7.5", status("YD3002"));
        assertEquals("[您已进入电子围栏可以进行签收操作]", spoken().toString());
    }

    @Test
    public void monitoringAndNavigationOpenOnOrderPointsAndSpeak() {
        login();
        // lnglat gives longitude first: 120.7 east, 31.3 north.
        MonitoringActivity monitor = open(MonitoringActivity.class, intent(MonitoringActivity.class)
                .putExtra("lnglat", "120.70000000,31.30000000").putExtra("order_sn", "YD3002"));
        assertEquals("运输监控", ((TextView) monitor.findViewById(R.id.statusText)).getText().toString());
        Button navigate = (Button) monitor.findViewById(R.id.contactButton);
        // Navigation stays disabled until a fix arrives; the fix then fills the address, enables
        // the button and speaks the route-ready prompt.
        assertFalse(navigate.isEnabled());
        FedGeocoder.address = "江苏省苏州市相城区阳澄湖大道2号";
        fix(31.40, 120.64);
        Screens.settle(500);
        assertEquals("江苏省苏州市相城区阳澄湖大道2号", ((TextView) monitor.findViewById(R.id.addressText)).getText().toString());
        assertTrue(navigate.isEnabled());
        assertTrue(spoken().contains("路径计算就绪"));
        // The button starts the navigation screen, which speaks its start prompt once opened.
        navigate.performClick();
        Intent next = Screens.nextStarted();
        assertEquals(SimpleNaviActivity.class.getName(), next.getComponent().getClassName());
        open(SimpleNaviActivity.class, next);
        assertTrue(spoken().contains("开始导航"));
    }

    @Test
    public void heartbeatReachesServer() {
        loginToMain();
        startedService(HeartbeatService.class);
        Screens.settle();
        // The first beat is counted on the server and announced by a broadcast with the service's
        // heartbeat action.
        assertEquals(1, user(PHONE).get("heartbeats").getAsInt());
        boolean broadcast = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            broadcast |= HeartbeatService.ACTION_BROADCAST_HEARTBEAT.equals(i.getAction());
        }
        assertTrue(broadcast);
        // Advancing the main looper by exactly one interval must produce the second beat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatService.INTERVAL));
        Screens.settle();
        assertEquals(2, user(PHONE).get("heartbeats").getAsInt());
    }
}
