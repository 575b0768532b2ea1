// Stand-in for the AMap 3D map SDK (a renderer; nothing is drawn): a map marker (type only).
package com.amap.api.maps.model;

public final class Marker {
    private Marker() {
    }
}
