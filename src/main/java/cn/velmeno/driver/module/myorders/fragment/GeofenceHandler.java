/*
 * Handler that takes geofence messages for the in-progress orders fragment; because it overrides
 * dispatchMessage, every message it gets goes into the switch below.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;

/**
 * 地理围栏处理器
 */
class GeofenceHandler extends Handler {

    GeofenceHandler(OrdersInProgressFragment fragment) {
        this.fragment = fragment;
    }

    private final OrdersInProgressFragment fragment;

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case -1:
                // Messages with what -1 carry an AMapLocation in obj.
                AMapLocation location = (AMapLocation) msg.obj;
                break;
        }
    }
}
