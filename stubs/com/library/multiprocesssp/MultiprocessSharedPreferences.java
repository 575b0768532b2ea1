// Stand-in for MultiprocessSharedPreferences: the app runs in one process, so this is the context's SharedPreferences.
package com.library.multiprocesssp;

import android.content.Context;
import android.content.SharedPreferences;

public final class MultiprocessSharedPreferences {
    private MultiprocessSharedPreferences() {
    }

    public static SharedPreferences a(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
