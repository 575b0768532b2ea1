// Stand-in for the AMap location SDK (a device): backed by the platform LocationManager (gps/network),
// delivering AMapLocation on the main looper; error code 12 without permission, 13 without an enabled provider.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private LocationListener updates;
    private int run;

    public AMapLocationClient(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        final int current = run;
        final boolean once = option.onceLocation;
        List<String> providers = providers(manager, option.gpsFirst);
        try {
            if (providers.isEmpty()) {
                post(current, null, 13);
                return;
            }
            Location last = lastKnown(manager, providers);
            if (last != null) {
                post(current, last, 0);
                if (once) {
                    return;
                }
            }
            updates = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (updates != this) {
                        return;
                    }
                    if (once) {
                        release();
                    }
                    post(current, location, 0);
                }
            };
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, once ? 0 : 2000, 0, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            release();
            post(current, null, 12);
        }
    }

    public void stopLocation() {
        run++;
        release();
    }

    private void release() {
        if (updates != null) {
            manager.removeUpdates(updates);
            updates = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void post(final int current, final Location fix, final int errorCode) {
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
