/*
 * Handles an incoming push message. It shows the raw body as a toast, parses it into the push
 * SDK's message object, logs several of its fields, records the click with UTrack, and then reads
 * a topic field from the JSON string held in msg.n. Two topic values start or stop
 * NotificationService, and each is guarded by ServiceUtils.isServiceRunning so that a running
 * service is not started again and a stopped one is not stopped. Any parse error is caught and
 * only logged.
 */
package cn.velmeno.driver.push;

import android.content.Context;
import android.content.Intent;

import cn.velmeno.driver.util.ServiceUtils;
import cn.velmeno.driver.service.NotificationService;
import cn.velmeno.driver.ui.ToastUtil;

import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.a.a;

import org.json.JSONObject;

/**
 * 自定义的消息通知处理类
 */
public class MyPushIntentService extends UmengBaseIntentService {

	private static final String logTag = MyPushIntentService.class.getName();

	@Override
	protected void a(Context context, Intent intent) {
		super.a(context, intent);
		try {
			String message = intent.getStringExtra("body");
			// A body that is not valid JSON throws here, and the catch below skips everything
			// after this point.
			a msg = new  a(
					new JSONObject(message));
			
			ToastUtil.showToast(getApplicationContext(), message);
			com.umeng.a.a.a.d(logTag, "message=" + message); // 消息体
			com.umeng.a.a.a.d(logTag, "custom=" + msg.n); // 自定义消息的内容
			com.umeng.a.a.a.d(logTag, "title=" + msg.g); // 通知标题
			com.umeng.a.a.a.d(logTag, "text=" + msg.h); // 通知内容
			ToastUtil.showToast(getApplicationContext(), msg.n);
			// 统计Push消息的点击率
			UTrack.getInstance(getApplicationContext())
					.trackMsgClick(msg);

			// getString throws when topic is missing, so such a message ends in the catch after
			// the click has already been tracked.
			String topic = new JSONObject(msg.n).getString("topic");
			com.umeng.a.a.a.d(logTag, "topic=" + topic);
			
			if(topic!= null && topic.equals("appName:startService")){
				if (!ServiceUtils.isServiceRunning(context, NotificationService.class.getName())) {
					Intent serviceIntent = new Intent();
					serviceIntent.setClass(context, NotificationService.class);
					context.startService(serviceIntent);
				}
			} else if (topic!= null && topic.equals("appName:stopService")){
				if (ServiceUtils.isServiceRunning(context, NotificationService.class.getName())) {
					Intent serviceIntent = new Intent();
					serviceIntent.setClass(context, NotificationService.class);
					context.stopService(serviceIntent);
				}
			}
			
		} catch (Exception e) {
			com.umeng.a.a.a.e(logTag, e.getMessage());
		}
	}

}
