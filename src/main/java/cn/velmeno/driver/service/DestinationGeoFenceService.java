/*
 * Runs the same geofence flow as DeliveryGeoFenceService around the lat and lng of its start
 * Intent: entering the fence speaks a prompt and posts EventUpload with this service's orderSn. It
 * borrows that class's token and extra name and uses the same broadcast action. While both
 * services run, a fence broadcast from either one passes both receivers' checks, and each service
 * posts its own order number.
 */
package cn.velmeno.driver.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;

import cn.velmeno.driver.model.event.EventUpload;
import cn.velmeno.driver.voice.TtsPlayer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import org.greenrobot.eventbus.EventBus;

public class DestinationGeoFenceService extends Service implements AMapLocationListener{
	
	private LocationManagerProxy mLocationManagerProxy;

	private PendingIntent mPendingIntent;
	public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";
	private double longitude;
	private double latitude;
	String orderSn;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With a null intent nothing is registered, and onDestroy's null check then skips cleanup;
		// missing coordinates default to 0.
		if (intent != null) { 
			this.longitude = intent.getDoubleExtra("lng", 0);
			this.latitude = intent.getDoubleExtra("lat", 0);
			this.orderSn = intent.getStringExtra("order_sn");
			initialize();
			
			// Assigned after initialize; the receiver is dispatched on the main thread, so it
			// cannot run before this line.
			ttsManager = TtsPlayer.getInstance(this);
			ttsManager.init();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Connectivity broadcasts admitted by the filter fail the action check, and
			// same-action broadcasts without the shared token fail the second check.
			if (action.equals(GEOFENCE_BROADCAST_ACTION)
					&& DeliveryGeoFenceService.FENCE_TOKEN.equals(
							intent.getStringExtra(DeliveryGeoFenceService.EXTRA_FENCE_TOKEN))) {
				Bundle b = intent.getExtras();
				// status is 0 when absent; only a nonzero value triggers the prompt and event.
				int status = b.getInt("status");
				if (status != 0) {
					ttsManager.speak("您已进入电子围栏可以进行签收操作");
					EventBus.getDefault().post(new EventUpload(orderSn));
				}
			}
		}
	};
	
	private void initialize(){
		IntentFilter mIntentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		mIntentFilter.addAction(GEOFENCE_BROADCAST_ACTION);
		registerReceiver(mGeoFenceReceiver, mIntentFilter);
		//初始化Location Manager
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		
		//创建Intent
		Intent intent = new Intent(GEOFENCE_BROADCAST_ACTION);
		intent.setPackage(getPackageName());
		intent.putExtra(DeliveryGeoFenceService.EXTRA_FENCE_TOKEN,
				DeliveryGeoFenceService.FENCE_TOKEN);
		// Action, package and request code 0 match those in DeliveryGeoFenceService, so Android
		// resolves both to the same PendingIntent, and FLAG_UPDATE_CURRENT rewrites its extras
		// with the identical token.
		mPendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Updates every 2000 ms or 15 m reach the empty callbacks below. The fence radius is 1000
        // m and its lifetime is 1000 * 30 * 60 ms, i.e. 30 minutes.
        mLocationManagerProxy.requestLocationData(
                "lbs", 2000, 15, this);
        
        // 添加地理围栏
		mLocationManagerProxy.addGeoFenceAlert(latitude, longitude, 1000, 1000 * 30 * 60, mPendingIntent);
	}
	
	TtsPlayer ttsManager;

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
	public void onLocationChanged(AMapLocation aMapLocation) {
	}

	@Override
	public void onDestroy() {
		// 未收到启动参数时不曾初始化
		if (mLocationManagerProxy != null) {
			// The alert is removed before destroy, while the proxy can still reach it; the
			// receiver is unregistered in the same guarded block because it was registered in
			// initialize.
			mLocationManagerProxy.removeGeoFenceAlert(mPendingIntent);
			mLocationManagerProxy.destroy();
			unregisterReceiver(mGeoFenceReceiver);
		}
		super.onDestroy();
	}
	
}
