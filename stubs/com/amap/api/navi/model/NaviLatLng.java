// Stand-in for the AMap navigation SDK (a navigation engine; no routing is computed): a latitude/longitude pair.
package com.amap.api.navi.model;

public class NaviLatLng {
    private final double latitude;
    private final double longitude;

    public NaviLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
