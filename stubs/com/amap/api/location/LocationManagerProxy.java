// Stand-in for the old AMap LocationManagerProxy API (a device): fixes from the platform LocationManager,
// geofences checked on each fix (sends the PendingIntent with int extra "status": 1 entering, 0 leaving).
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationManagerProxy extends PlatformLocator {
    private final List<Fence> fences = new ArrayList<Fence>();

    private LocationManagerProxy(Context context) {
        super(context);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        stop();
        this.listener = listener;
        List<String> providers = AMapLocationClient.providers(manager, false);
        // Any provider other than gps, such as the SDK's network provider, is served here by the
        // platform network and gps providers, not by AMap's own network positioning.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            providers.retainAll(Collections.singleton(LocationManager.GPS_PROVIDER));
        }
        request(providers, minTime < 0, minTime, minDistance);
    }

    public void addGeoFenceAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent) {
        long expiresAt = expiration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + expiration;
        fences.add(new Fence(latitude, longitude, radius, expiresAt, intent));
    }

    public void removeGeoFenceAlert(PendingIntent intent) {
        for (Fence fence : new ArrayList<Fence>(fences)) {
            if (fence.intent.equals(intent)) {
                fences.remove(fence);
            }
        }
    }

    public void destroy() {
        stop();
        fences.clear();
        listener = null;
    }

    @Override
    void post(final int current, final Location fix, final int errorCode) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (current != run) {
                    return;
                }
                if (fix == null) {
                    if (listener != null) {
                        listener.onLocationChanged(AMapLocation.failure(errorCode));
                    }
                    return;
                }
                checkFences(fix);
                if (listener != null) {
                    listener.onLocationChanged(AMapLocation.of(context, fix, true));
                }
            }
        });
    }

    private void checkFences(Location fix) {
        long now = SystemClock.elapsedRealtime();
        for (Fence fence : new ArrayList<Fence>(fences)) {
            if (now > fence.expiresAt) {
                fences.remove(fence);
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(fence.latitude, fence.longitude, fix.getLatitude(), fix.getLongitude(), distance);
            boolean inside = distance[0] <= fence.radius;
            if (inside != fence.inside) {
                fence.inside = inside;
                try {
                    fence.intent.send(context, 0, new Intent().putExtra("status", inside ? 1 : 0));
                } catch (PendingIntent.CanceledException ignored) {
                }
            }
        }
    }

    private static final class Fence {
        final double latitude;
        final double longitude;
        final float radius;
        final long expiresAt;
        final PendingIntent intent;
        boolean inside;

        Fence(double latitude, double longitude, float radius, long expiresAt, PendingIntent intent) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.expiresAt = expiresAt;
            this.intent = intent;
        }
    }
}
