// Stand-in for the crash handler library (obfuscated names as the callers use them): tracks the top activity and
// installs a default uncaught-exception handler that calls c.a(throwable, topActivity), then the previous handler.
package com.library.b;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class b {
    private b() {
    }

    public static void a(Application application, c callback) {
        Tracker tracker = new Tracker();
        application.registerActivityLifecycleCallbacks(tracker);
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Handler) {
            previous = ((Handler) previous).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Handler(tracker, callback, previous));
    }

    private static final class Handler implements Thread.UncaughtExceptionHandler {
        final Tracker tracker;
        final c callback;
        final Thread.UncaughtExceptionHandler previous;

        Handler(Tracker tracker, c callback, Thread.UncaughtExceptionHandler previous) {
            this.tracker = tracker;
            this.callback = callback;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Activity activity = tracker.top;
            if (activity != null) {
                try {
                    callback.a(throwable, activity);
                } catch (Throwable ignored) {
                }
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }

    private static final class Tracker implements Application.ActivityLifecycleCallbacks {
        Activity top;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            top = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            top = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (top == activity) {
                top = null;
            }
        }
    }
}
