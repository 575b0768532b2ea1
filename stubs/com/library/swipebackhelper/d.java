// Stand-in for the swipe-back gesture helper (obfuscated names as the callers use them): keeps each activity's
// settings, adds no gesture.
package com.library.swipebackhelper;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public final class d {
    private static final Map<Activity, Page> pages = new WeakHashMap<Activity, Page>();

    private d() {
    }

    public static void b(Activity activity) {
        pages.put(activity, new Page());
    }

    public static Page a(Activity activity) {
        Page page = pages.get(activity);
        if (page == null) {
            page = new Page();
            pages.put(activity, page);
        }
        return page;
    }

    public static void c(Activity activity) {
    }

    public static void d(Activity activity) {
        pages.remove(activity);
    }

    public static final class Page {
        private boolean swipeBackEnabled;
        private float edgePercent;
        private boolean relateEnabled;

        Page() {
        }

        public Page b(boolean enabled) {
            swipeBackEnabled = enabled;
            return this;
        }

        public Page a(float percent) {
            edgePercent = percent;
            return this;
        }

        public Page a(boolean enabled) {
            relateEnabled = enabled;
            return this;
        }
    }
}
