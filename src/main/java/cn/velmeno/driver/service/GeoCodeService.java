/*
 * Does reverse geocoding on the IntentService worker thread, one intent at a time, and stores the
 * first address line as the current_address preference.
 */
package cn.velmeno.driver.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import cn.velmeno.driver.util.AppPreferences;

import java.io.IOException;
import java.util.List;

/**
 * 逆地理编码：extra "content" 为 "lng,lat,address"，按经纬度查出地址存入 current_address
 */
public class GeoCodeService extends IntentService {

	public GeoCodeService() {
		super("GeoCodeService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String[] parts = intent.getStringExtra("content").split(",");
		// Index 0 is longitude and index 1 latitude; parts after the second comma are not read.
		double lng = Double.parseDouble(parts[0]);
		double lat = Double.parseDouble(parts[1]);
		try {
			// Geocoder takes latitude before longitude, the reverse of the extra's order.
			List<Address> found = new Geocoder(this).getFromLocation(lat, lng, 1);
			// getMaxAddressLineIndex is -1 when an address has no lines, so this check guards
			// getAddressLine(0).
			if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
				AppPreferences.getInstance().putString("current_address", found.get(0).getAddressLine(0));
			}
		} catch (IOException e) {
			// 查询失败时保留原地址
		}
	}
}
