// Stand-in for the AMap 3D map SDK (a renderer; nothing is drawn): builds CameraUpdates.
package com.amap.api.maps;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(zoom);
    }
}
