// Stand-in for the AMap 3D map SDK (a renderer; nothing is drawn): records settings; enabling my-location activates the LocationSource, as the real map does.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.Marker;

public class AMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    /**
     * Only stored and never called here, unlike the real map, which calls it on marker taps.
     */
    private OnMarkerClickListener markerClickListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType;
    private float zoom;

    AMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        this.locationSource = source;
        if (myLocationEnabled && source != null) {
            activate();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            activate();
        } else {
            locationSource.deactivate();
        }
    }

    public void setMyLocationType(int type) {
        this.myLocationType = type;
    }

    public void moveCamera(CameraUpdate update) {
        this.zoom = update.zoom;
    }

    private void activate() {
        locationSource.activate(new LocationSource.OnLocationChangedListener() {
            // Fixes sent here are dropped, whereas the real map shows them as the my-location
            // point.
            @Override
            public void onLocationChanged(Location location) {
            }
        });
    }
}
