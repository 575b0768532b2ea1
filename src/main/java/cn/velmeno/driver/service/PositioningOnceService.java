/*
 * Requests one location fix from the AMap manager each time the service is started, and on a
 * successful fix saves coordinates and address to AppPreferences and posts them on the default
 * EventBus. The manager is created in onCreate and released in onDestroy; the four Location
 * callbacks do nothing.
 */
package cn.velmeno.driver.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.model.event.EventMultiMessage;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import org.greenrobot.eventbus.EventBus;

/**
 * 类 描 述：位置定位
 */
public class PositioningOnceService extends Service implements
		AMapLocationListener {
	private LocationManagerProxy mAMapLocManager = null;
	private String address;
	@Override
	public void onCreate() {
		super.onCreate();
		/***
		 * 初始化定位
		 */
		mAMapLocManager = LocationManagerProxy.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as a sticky restart can deliver, leaves address null, so the posted
		// message ends in "null".
		address = intent != null ? intent.getStringExtra("address") : null;
		if (mAMapLocManager != null) {
			/***
			 * 只进行一次定位，使用AMapLocation对象返回一次定位信息，得到位置以后定位自动销毁。
			 */
			mAMapLocManager.requestLocationData(
					"lbs", -1, 10, this);
		}
		// With START_STICKY the system may recreate the service after it is killed and call this
		// again with a null intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (mAMapLocManager != null) {
			mAMapLocManager.destroy();
			mAMapLocManager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A null or failed fix stores nothing and posts no event.
		if (amapLocation != null
				&& amapLocation.getErrorCode() == 0) {
			AppPreferences.getInstance().putString("latitude",
					amapLocation.getLatitude() + "");
			AppPreferences.getInstance().putString("longitude",
					amapLocation.getLongitude() + "");
			AppPreferences.getInstance().putString("current_address",
					amapLocation.getAddress());
			// The payload is longitude, then latitude, then the start address, joined by commas;
			// for example 116.4, 39.9 and "X" give "116.4,39.9,X", sent with code 50.
			EventBus.getDefault().post(new EventMultiMessage(amapLocation
							.getLongitude()
							+ ","
							+ amapLocation.getLatitude()
							+ ","
							+ address,
					50));
		}
	}
}
