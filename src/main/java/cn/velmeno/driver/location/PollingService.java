/*
 * Reports the driver's position: each location delivered to this service is posted, together with
 * the stored sign and token, to the location-update URL, and then the service stops itself. Every
 * start therefore ends after its first location callback, whether or not anything was sent. The
 * request's replies are ignored.
 */
package cn.velmeno.driver.location;

import android.content.Context;

import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.service.AMapLocationService;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.NetworkUtils;

import com.amap.api.location.AMapLocation;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 由 PollingUtils 定时启动：像 AMapLocationService 一样每次定位一次，但改为上报司机位置
 */
public class PollingService extends AMapLocationService {

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Error code 0 marks a successful fix; failed or null fixes send nothing but still stop
        // the service.
        if (location != null && location.getErrorCode() == 0) {
            Map<String, String> params = new HashMap<>();
            params.put("lng", location.getLongitude() + "");
            params.put("lat", location.getLatitude() + "");
            params.put("address", location.getAddress());
            params.put("form_token", System.currentTimeMillis() + "");
            params.put("time", System.currentTimeMillis() + "");
            // Empty strings are sent when no sign or token has been stored.
            params.put("sign", AppPreferences.getInstance().getString("sign", ""));
            params.put("token", AppPreferences.getInstance().getString("token", ""));
            HttpClient.post(ApiUrls.updateLocationUrl, params, new ResultCallback() {
                @Override
                public boolean onBefore(Request request, Context context) {
                    // Returning false makes HttpClient skip the request entirely when the device
                    // is offline.
                    return NetworkUtils.isNetworkAvailable(context);
                }

                // Failures and replies are both dropped, and nothing is retried within this start.
                @Override
                public void onError(Request request, Exception e) {
                }

                @Override
                public void onResponse(Object response) {
                }
            }, this);
        }
        // Runs on every path, so the service does not stay alive after the request has been handed
        // to HttpClient.
        stopSelf();
    }
}
