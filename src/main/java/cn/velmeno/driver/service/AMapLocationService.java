/*
 * Gets one location fix with an address from the AMap client each time the service is started, and
 * posts the result as an EventMessage. onCreate configures the client once, each start asks for a
 * fix, the listener reports it, and onDestroy releases the client.
 */
package cn.velmeno.driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.velmeno.driver.model.event.EventMessage;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.greenrobot.eventbus.EventBus;

/**
 * 定位一次，把当前地址作为 EventMessage 发出（失败时为空串）
 */
public class AMapLocationService extends Service implements AMapLocationListener {

	private AMapLocationClient locationClient;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setNeedAddress(true);
		// Once mode stops the client after a single result, so each start produces one callback.
		option.setOnceLocation(true);
		locationClient = new AMapLocationClient(getApplicationContext());
		locationClient.setLocationOption(option);
		locationClient.setLocationListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		locationClient.startLocation();
		// Not sticky: if the system kills the service, it is not restarted until something starts
		// it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Error code 0 marks success. Any other code, or a null location, posts an empty address,
		// so listeners still receive a reply.
		if (location != null && location.getErrorCode() == 0) {
			EventBus.getDefault().post(new EventMessage(location.getAddress()));
		} else {
			EventBus.getDefault().post(new EventMessage(""));
		}
	}

	@Override
	public void onDestroy() {
		// The client is released before the service itself is torn down.
		locationClient.onDestroy();
		super.onDestroy();
	}
}
