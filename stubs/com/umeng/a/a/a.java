// Stand-in for the Umeng push SDK (no server; obfuscated names kept as the callers use them): the SDK's log helper, over android.util.Log.
package com.umeng.a.a;

import android.util.Log;

public final class a {
    private a() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
