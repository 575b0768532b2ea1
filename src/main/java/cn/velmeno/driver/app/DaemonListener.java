/*
 * Implements the d callback interface with three empty methods, so calls made through it do
 * nothing, and never reads the stored application.
 */
package cn.velmeno.driver.app;

import android.content.Context;

import com.marswin89.marsdaemon.d;

class DaemonListener implements d {
    final EtruckApplication app;
    DaemonListener(EtruckApplication app) {
        this.app = app;
    }
    @Override
    public void a(Context context) {
    }

    @Override
    public void b(Context context) {
    }

    @Override
    public void a() {
    }
}
