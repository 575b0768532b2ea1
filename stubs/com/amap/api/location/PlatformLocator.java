// Stand-in part shared by AMapLocationClient and LocationManagerProxy: asks the platform LocationManager for fixes
// (the last known one first, enough for a single fix) and hands each fix or error code to post on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

abstract class PlatformLocator {
    final Context context;
    final LocationManager manager;
    final Handler main = new Handler(Looper.getMainLooper());
    AMapLocationListener listener;
    private LocationListener updates;
    int run;

    PlatformLocator(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    void request(List<String> providers, final boolean once, long minTime, float minDistance) {
        final int current = run;
        try {
            if (providers.isEmpty()) {
                post(current, null, 13);
                return;
            }
            Location last = AMapLocationClient.lastKnown(manager, providers);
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
                manager.requestLocationUpdates(provider, once ? 0 : minTime, minDistance, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            release();
            post(current, null, 12);
        }
    }

    void stop() {
        run++;
        release();
    }

    private void release() {
        if (updates != null) {
            manager.removeUpdates(updates);
            updates = null;
        }
    }

    abstract void post(int current, Location fix, int errorCode);
}
