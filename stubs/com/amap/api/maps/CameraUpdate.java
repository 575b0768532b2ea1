// Stand-in for the AMap 3D map SDK (a renderer; nothing is drawn): a camera change (zoom level only).
package com.amap.api.maps;

public final class CameraUpdate {
    final float zoom;

    CameraUpdate(float zoom) {
        this.zoom = zoom;
    }
}
