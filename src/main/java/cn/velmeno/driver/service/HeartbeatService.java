/*
 * Keeps a repeating heartbeat running on a Handler while the service is alive. Each start cancels
 * any pending beat, sends one at once and schedules the next one INTERVAL later; onDestroy stops
 * the loop. A successful response is announced as a broadcast for other components.
 */
package cn.velmeno.driver.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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
 * 心跳：运行期间每隔 INTERVAL 向服务器发送一次心跳，成功后广播 ACTION_BROADCAST_HEARTBEAT
 */
public class HeartbeatService extends Service {

	public static final String ACTION_BROADCAST_HEARTBEAT = "cn.velmeno.driver.action.BROADCAST_HEARTBEAT";
	/**
	 * 60 * 1000 milliseconds, so one beat per minute.
	 */
	public static final long INTERVAL = 60 * 1000;

	/**
	 * Bound to the looper of the thread that creates the service, so the beats run on that thread.
	 */
	private final Handler handler = new Handler();
	private final Runnable beat = new Runnable() {
		@Override
		public void run() {
			sendHeartbeat();
			// The runnable posts itself again after each beat, so the loop runs until
			// removeCallbacks cancels it, whether or not the request succeeded.
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing first keeps repeated startService calls from stacking several loops that would
		// beat more than once a minute.
		handler.removeCallbacks(beat);
		beat.run();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(beat);
		super.onDestroy();
	}

	private void sendHeartbeat() {
		Map<String, String> params = new HashMap<>();
		params.put("form_token", System.currentTimeMillis() + "");
		params.put("time", System.currentTimeMillis() + "");
		params.put("sign", AppPreferences.getInstance().getString("sign", ""));
		params.put("token", AppPreferences.getInstance().getString("token", ""));
		HttpClient.post(ApiUrls.heartbeatUrl, params, new ResultCallback() {
			@Override
			public boolean onBefore(Request request, Context context) {
				// The network check is passed to HttpClient through onBefore. A failed beat is
				// ignored, and the next beat is already scheduled.
				return NetworkUtils.isNetworkAvailable(context);
			}

			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(Object response) {
				// Sent with the service's own context as a plain broadcast carrying no extras.
				sendBroadcast(new Intent(ACTION_BROADCAST_HEARTBEAT));
			}
		}, this);
	}
}
