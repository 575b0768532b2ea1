/*
 * Reads fields from a server response given as JSON text. Each method parses the whole string
 * again. When the input is null or empty, is not valid JSON, or lacks the key, it returns a
 * fallback: false for the status checks, "" for the string getters and null for getDataObject. The
 * JSONException is printed, not thrown.
 */
package cn.velmeno.driver.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * 从服务端返回结果中获取状态
     *
     * @param result
     * @return
     */
    public static boolean isStatusOk(String result) {
        boolean isOk = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getBoolean also accepts the strings "true" and "false", so {"status":"true"}
                // counts as ok; a missing or non-boolean status leaves false.
                isOk = jsonObject.getBoolean("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isOk;
    }

    public static String getMessage(String result) {
        String message = "";
        if (TextUtils.isEmpty(result)) return message;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString coerces values that are not strings, so {"message":404} yields "404".
            message = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    public static String getToken(String result) {
        String token = "";
        if (TextUtils.isEmpty(result)) return token;
        try {
            JSONObject jsonObject = new JSONObject(result);
            token = jsonObject.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }

    public static String getSign(String result) {
        String message = "";
        if (TextUtils.isEmpty(result)) return message;
        try {
            JSONObject jsonObject = new JSONObject(result);
            message = jsonObject.getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    public static JSONObject getDataObject(String result) {
        JSONObject data = null;
        if (TextUtils.isEmpty(result)) return null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only a JSON object under data is returned; an array or string there throws, and the
            // method returns null.
            data = jsonObject.getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Complete only when data.personal_data_complete is present and is neither "1" nor "3". For
     * example, "2" gives true and "1" gives false. A missing value gives false.
     */
    public static boolean isPersonalDataComplete(String result) {
        if (TextUtils.isEmpty(result)) return false;
        boolean isComplete = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.getJSONObject("data");
            String personalDataComplete = data.getString("personal_data_complete");

            // An empty string also counts as incomplete.
            if (!TextUtils.isEmpty(personalDataComplete)
                    && !"1".equals(personalDataComplete)
                    && !"3".equals(personalDataComplete)) {
                isComplete = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isComplete;
    }

    // 获取json中的data节点值
    public static String getData(String result) {
        String data = "";
        if (TextUtils.isEmpty(result)) return data;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // An object or array under data comes back as its JSON text, so {"data":{"a":1}} gives
            // {"a":1}.
            data = jsonObject.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
