/*
 * Service that does no work and allows no binding; onStartCommand returns START_STICKY, so the
 * system recreates it after it is killed.
 */
package cn.velmeno.driver.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 守护服务：与位置轮询一同启动/停止，只求被系统回收后重启
 */
public class DefendService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
