// Stand-in for the AMap 3D map SDK (a renderer; nothing is drawn): the source of my-location fixes that the map activates.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
