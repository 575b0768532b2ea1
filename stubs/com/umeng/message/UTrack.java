// Stand-in for the Umeng push SDK (no server; obfuscated names kept as the callers use them): click tracking, which records nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.a.a;

public class UTrack {
    private static final UTrack instance = new UTrack();

    private UTrack() {
    }

    public static UTrack getInstance(Context context) {
        return instance;
    }

    public void trackMsgClick(a message) {
    }
}
