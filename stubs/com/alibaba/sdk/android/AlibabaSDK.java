// Stand-in for the Alibaba OneSDK push + mobile analytics (no server): asyncInit posts onSuccess; getService(CloudPushService.class)
// returns a local push service whose register posts onSuccess and whose device id is a UUID kept in SharedPreferences.
// Once registered, it receives the backend stand-in's pushes (BackendServer.setPushSink) and, on the main thread, broadcasts each one
// meant for this device (no "device" = every device, else this device id) to the app's receivers of ACTION_RECEIVE, with the message JSON as extra "body".
package com.alibaba.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import backend.BackendServer;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import org.json.JSONObject;

import java.util.UUID;

public final class AlibabaSDK {
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";

    private static CloudPushService push;

    private AlibabaSDK() {
    }

    public static void asyncInit(Context context, final InitResultCallback callback) {
        push = new LocalPushService(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public static <T> T getService(Class<T> type) {
        return type == CloudPushService.class ? type.cast(push) : null;
    }

    private static final class LocalPushService implements CloudPushService {
        private final Context context;

        LocalPushService(Context context) {
            this.context = context;
        }

        @Override
        public void register(Context context, final CommonCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            BackendServer.setPushSink(json -> main.post(() -> deliver(json)));
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }

        private void deliver(String json) {
            try {
                JSONObject message = new JSONObject(json);
                if (message.has("device") && !message.getString("device").equals(getDeviceId())) return;
            } catch (Exception e) {
                return;
            }
            context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtra("body", json));
        }

        @Override
        public String getDeviceId() {
            SharedPreferences prefs = context.getSharedPreferences("cloud_push_standin", Context.MODE_PRIVATE);
            String id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("device_id", id).commit();
            }
            return id;
        }
    }
}
