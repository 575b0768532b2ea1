// Stand-in for the AMap location SDK (a device): one listener for AMapLocationClient and the old LocationManagerProxy.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);

    @Override
    default void onLocationChanged(Location location) {
    }
}
