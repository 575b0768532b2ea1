package cn.velmeno.driver.module.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive service of the daemon pair; it runs in its own process (see EtruckApplication) and
 * does no work of its own.
 */
public class Service1 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
