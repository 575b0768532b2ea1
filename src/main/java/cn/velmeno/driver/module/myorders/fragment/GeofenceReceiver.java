/*
 * Receives geofence broadcasts and forwards them to the fragment's geofenceHandler. Only intents
 * with the geofence action are read, and their int extra "event" selects which empty message is
 * sent.
 */
package cn.velmeno.driver.module.myorders.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 地理围栏广播接收器
 */
class GeofenceReceiver extends BroadcastReceiver {

    GeofenceReceiver(OrdersInProgressFragment fragment) {
        this.fragment = fragment;
    }

    private final OrdersInProgressFragment fragment;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("cn.velmeno.driver.geofence.broadcast")) {
            Bundle bundle = intent.getExtras();

            int status = bundle.getInt("event");
            String customId = bundle.getString("fenceid");
            // Event 1 becomes message 1 and event 2 becomes message 2. Any other value sends
            // nothing, including the 0 that getInt returns when the extra is absent.
            if (status == 1) {
                fragment.geofenceHandler.sendEmptyMessage(1);
            } else if (status == 2) {
                fragment.geofenceHandler.sendEmptyMessage(2);
            }
        }
    }
}
