// Stand-in for the Umeng push SDK (no server; obfuscated names kept as the callers use them): the push message (UMessage): g = title, h = text, n = custom,
// read from the "body" object of the message JSON (or from the object itself when it has no "body").
package com.umeng.message.a;

import org.json.JSONObject;

public class a {
    public String g;
    public String h;
    public String n;

    public a(JSONObject message) {
        JSONObject body = message.optJSONObject("body");
        if (body == null) {
            body = message;
        }
        g = body.optString("title", null);
        h = body.optString("text", null);
        n = body.optString("custom", null);
    }
}
