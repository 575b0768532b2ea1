// Stand-in for Google Play services (obfuscated names as module/main/MainActivity uses them): AppIndex, a = AppIndex.API.
package com.google.android.gms.a;

public final class a {
    public static final Object a = new Object();

    private a() {
    }
}
