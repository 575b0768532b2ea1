// Stand-in for the crash handler library (obfuscated names as the callers use them): the app's crash callback.
package com.library.b;

import android.app.Activity;

public abstract class c {
    public abstract void a(Throwable throwable, Activity activity);

    public void a(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }
}
