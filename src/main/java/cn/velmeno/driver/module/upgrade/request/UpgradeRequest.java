/*
 * Builds a fresh parameter map on every call from the current clock and the stored sign and token
 * preferences.
 */
package cn.velmeno.driver.module.upgrade.request;

import cn.velmeno.driver.util.AppPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Form of the upgrade check: the common parameters of a signed request.
 */
public class UpgradeRequest {

    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // form_token and time each read the clock separately, so they can differ by a millisecond.
        // A missing sign or token preference is sent as an empty string.
        params.put("form_token", System.currentTimeMillis() + "");
        params.put("time", System.currentTimeMillis() + "");
        params.put("sign", AppPreferences.getInstance().getString("sign", ""));
        params.put("token", AppPreferences.getInstance().getString("token", ""));
        return params;
    }
}
