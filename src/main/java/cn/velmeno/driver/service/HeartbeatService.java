package cn.velmeno.driver.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.NetworkUtils;

import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 心跳：每次启动向服务器发送一次心跳，成功后广播 ACTION_BROADCAST_HEARTBEAT
 */
public class HeartbeatService extends Service {

	public static final String ACTION_BROADCAST_HEARTBEAT = "cn.velmeno.driver.action.BROADCAST_HEARTBEAT";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Map<String, String> params = new HashMap<>();
		params.put("form_token", System.currentTimeMillis() + "");
		params.put("time", System.currentTimeMillis() + "");
		params.put("sign", AppPreferences.getInstance().getString("sign", ""));
		params.put("token", AppPreferences.getInstance().getString("token", ""));
		HttpClient.post(ApiUrls.heartbeatUrl, params, new ResultCallback() {
			@Override
			public boolean onBefore(Request request, Context context) {
				return NetworkUtils.isNetworkAvailable(context);
			}

			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(Object response) {
				sendBroadcast(new Intent(ACTION_BROADCAST_HEARTBEAT));
			}
		}, this);
		return super.onStartCommand(intent, flags, startId);
	}
}
