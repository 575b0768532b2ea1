// Stand-in for Google Play services (obfuscated names as module/main/MainActivity uses them): GoogleApiClient.Builder
// (a = addApi, b = build); builds an inert client.
package com.google.android.gms.common.api;

import android.content.Context;

public class o {
    public o(Context context) {
    }

    public o a(Object api) {
        return this;
    }

    public n b() {
        return new n();
    }
}
