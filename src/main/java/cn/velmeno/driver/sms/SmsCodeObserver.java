/*
 * Watches the SMS content provider and, on a change, reads the newest received inbox message from
 * the last 30 seconds and passes the first standalone six-digit number in its body to the
 * callback. onChange queries once directly and also posts a message, and the handler turns that
 * message into a one-second poll that repeats while the query still finds no body. Every query
 * unregisters this observer in its finally block. setCallback must run before the first change,
 * because onChange calls the callback without a check.
 */
package cn.velmeno.driver.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeObserver extends ContentObserver {

	private SmsCodeCallback callback;
	Context context = null;
	private String codePattern;

	public SmsCodeObserver(Handler handler, Context context) {
		super(handler);
		// Matches exactly six digits with no digit directly before or after, so "code 1234567"
		// gives no match and "code 123456." gives 123456.
		this.codePattern = "(?<!\\d)\\d{6}(?!\\d)";
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessageDelayed(msg, 1000);
		SmsInfo smsInfo = querySms();
		// A null body, or one with no six-digit run, passes null to the callback.
		this.callback.onCodeReceived(extractCode(smsInfo.getBody()));
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					if (querySms().getBody() == null) {
						Message msgmsg = handler.obtainMessage();
						msgmsg.what = 1;
						handler.sendMessageDelayed(msgmsg, 1000);
					}
					break;
				}
				default:
					break;
			}
		}
	};

	public SmsInfo querySms() {
		SmsInfo smsInfo = new SmsInfo();
		Uri smsUri = Uri.parse("content://sms/inbox");
		String smsProjection[] = new String[] { "_id", "address", "person", "body", "date", "type", };
		ContentResolver contentResolver = context.getContentResolver();
		// Only received messages (type 1) dated within the last 30 seconds qualify, sorted newest
		// first, so the first row is the latest one.
		Cursor cursor = contentResolver.query(smsUri, smsProjection, "type=1 AND date>" + (System.currentTimeMillis() - 30000), null,
				"date desc");
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int smsPerson = cursor.getColumnIndex(smsProjection[2]);
				int smsAddress = cursor.getColumnIndex(smsProjection[1]);
				int smsBody = cursor.getColumnIndex(smsProjection[3]);
				int smsDate = cursor.getColumnIndex(smsProjection[4]);
				int smsType = cursor.getColumnIndex(smsProjection[5]);
				smsInfo.setPerson(cursor.getString(smsPerson));
				smsInfo.setDate(cursor.getString(smsDate));
				smsInfo.setAddress(cursor.getString(smsAddress));
				smsInfo.setBody(cursor.getString(smsBody));
				smsInfo.setType(cursor.getString(smsType));
			}
		} catch (Exception e) {
			// the info read so far is returned
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != contentResolver) {
				contentResolver.unregisterContentObserver(this);
			}
		}
		return smsInfo;
	}

	private String extractCode(final String msg) {
		String matchedCode = null;
		if (!TextUtils.isEmpty(msg)) {
			Pattern pattern = Pattern.compile(this.codePattern);
			Matcher matcher = pattern.matcher(msg);
			if (matcher.find()) {
				matchedCode = matcher.group();
			}
		}
		return matchedCode;
	}

	public void setCallback(SmsCodeCallback callback) {
		this.callback = callback;
	}
}
