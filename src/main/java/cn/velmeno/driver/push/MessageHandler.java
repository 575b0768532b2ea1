/*
 * Turns each push broadcast into EventBus events for the app's subscribers. The "body" extra is
 * parsed as JSON; its type string picks the event and its message string is passed on. An unknown
 * or missing type posts nothing.
 */
package cn.velmeno.driver.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.velmeno.driver.model.event.EventAssign;
import cn.velmeno.driver.model.event.EventClear;
import cn.velmeno.driver.model.event.EventMultiMessage;
import cn.velmeno.driver.model.event.EventPush;
import cn.velmeno.driver.model.event.EventPushMessage;
import cn.velmeno.driver.model.event.EventUnReadNum;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 推送消息接收：消息体 body 为 {"type":"order|assign|message|multi|clear","message":...}，
 * 按 type 转成 MainActivity 订阅的事件（新消息另发 EventUnReadNum 刷新未读数）。
 */
public class MessageHandler extends BroadcastReceiver {

	private static final String TAG = MessageHandler.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// A missing body or malformed JSON throws inside the try, so it is only logged and no
			// event is posted.
			JSONObject body = new JSONObject(intent.getStringExtra("body"));
			String type = body.optString("type");
			// optString gives an empty string when a key is absent, so a push without a message
			// still posts its event with "".
			String message = body.optString("message");
			if ("order".equals(type)) {// 新运单
				EventBus.getDefault().post(new EventPush(message));
			} else if ("assign".equals(type)) {// 指派运单
				EventBus.getDefault().post(new EventAssign(message));
			} else if ("message".equals(type)) {// 新消息
				EventBus.getDefault().post(new EventPushMessage(message));
				// Only the message type also asks for the unread count to be refreshed.
				EventBus.getDefault().post(new EventUnReadNum(0, true));
			} else if ("multi".equals(type)) {
				// The second value, 100, is passed to EventMultiMessage as is.
				EventBus.getDefault().post(new EventMultiMessage(message, 100));
			} else if ("clear".equals(type)) {// 清空消息
				EventBus.getDefault().post(new EventClear(true));
			}
		} catch (Exception e) {
			Log.e(TAG, "push message: " + e.getMessage());
		}
	}
}
