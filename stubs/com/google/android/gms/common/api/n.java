// Stand-in for Google Play services (obfuscated names as module/main/MainActivity uses them): GoogleApiClient, never connected.
package com.google.android.gms.common.api;

public class n {
    n() {
    }
}
