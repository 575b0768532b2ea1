// Stand-in for the AMap navigation SDK (a navigation engine; no routing is computed): one shared instance; a drive route "succeeds" when
// both point lists are non-empty and hold no null, and the callbacks are posted to a set of listeners on the main looper;
// starting navigation gives the opening prompt "开始导航" as navigation text.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AMapNavi {
    public static final int DrivingShortDistance = 2;
    public static final int GPSNaviMode = 1;
    public static final int EmulatorNaviMode = 2;

    private static AMapNavi instance;

    private final Set<AMapNaviListener> listeners = new LinkedHashSet<AMapNaviListener>();
    private AMapNaviPath path;
    private int emulatorSpeed;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setAMapNaviListener(AMapNaviListener listener) {
        addAMapNaviListener(listener);
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        if (!valid(from) || !valid(to) || wayPoints != null && wayPoints.contains(null)) {
            return false;
        }
        path = new AMapNaviPath();
        post(new Event() {
            @Override
            public void deliver(AMapNaviListener listener) {
                listener.onCalculateRouteSuccess();
            }
        });
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return path;
    }

    public void startNavi(final int mode) {
        post(new Event() {
            @Override
            public void deliver(AMapNaviListener listener) {
                listener.onStartNavi(mode);
                listener.onGetNavigationText(1, "开始导航");
            }
        });
    }

    public void stopNavi() {
        // Navigation here is only the events that startNavi posts; no guidance keeps running to stop.
    }

    public void setEmulatorNaviSpeed(int speed) {
        this.emulatorSpeed = speed;
    }

    private static boolean valid(List<NaviLatLng> points) {
        return points != null && !points.isEmpty() && !points.contains(null);
    }

    private interface Event {
        void deliver(AMapNaviListener listener);
    }

    private void post(final Event event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                    if (listeners.contains(listener)) {
                        event.deliver(listener);
                    }
                }
            }
        });
    }
}
