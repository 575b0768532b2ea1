// Stand-in for the AMap location SDK (a device): backed by the platform LocationManager (gps/network),
// delivering AMapLocation on the main looper; error code 12 without permission, 13 without an enabled provider.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient extends PlatformLocator {
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        super(context);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        // The update interval is fixed at 2000 ms, which is the real client's default interval,
        // because this option has no interval setting to read.
        request(providers(manager, option.gpsFirst), option.onceLocation, 2000, 0);
    }

    public void stopLocation() {
        stop();
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    @Override
    void post(final int current, final Location fix, final int errorCode) {
        final boolean needAddress = option.needAddress;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && current == run) {
                    listener.onLocationChanged(fix == null ? AMapLocation.failure(errorCode) : AMapLocation.of(context, fix, needAddress));
                }
            }
        });
    }

    static List<String> providers(LocationManager manager, boolean gpsFirst) {
        List<String> result = new ArrayList<String>();
        String[] order = gpsFirst
                ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        for (String provider : order) {
            try {
                if (manager != null && manager.isProviderEnabled(provider)) {
                    result.add(provider);
                }
            } catch (RuntimeException ignored) {
            }
        }
        return result;
    }

    static Location lastKnown(LocationManager manager, List<String> providers) {
        Location best = null;
        for (String provider : providers) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                best = fix;
            }
        }
        return best;
    }
}
