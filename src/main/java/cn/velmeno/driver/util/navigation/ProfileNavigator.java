package cn.velmeno.driver.util.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Sends messages from V2ProfileQualificationActivity to its qualification pages as local
 * broadcasts. A page registers a receiver with LocalBroadcastManager for ACTION and reads the
 * message code from the int extra "what"; the Bundle's entries come as the other extras.
 */
public class ProfileNavigator {
    public static final String ACTION = "cn.velmeno.driver.action.PROFILE_NAVIGATOR";
    private static LocalBroadcastManager manager;

    public static void init(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    public static void send(int what, Bundle data) {
        Intent intent = new Intent(ACTION);
        if (data != null) {
            intent.putExtras(data);
        }
        intent.putExtra("what", what);
        manager.sendBroadcast(intent);
    }

    public static void send(int what) {
        send(what, null);
    }
}
