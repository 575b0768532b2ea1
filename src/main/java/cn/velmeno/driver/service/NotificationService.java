/*
 * Accepts no binding and adds no work of its own, so it only exists as a started service.
 */
package cn.velmeno.driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送主题 appName:startService / appName:stopService 启停的服务（见 push/MyPushIntentService）
 */
public class NotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
