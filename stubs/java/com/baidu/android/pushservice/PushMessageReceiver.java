// Stand-in for the Baidu push SDK's PushMessageReceiver, the base of the app's push receiver.
// Action RECEIVE (sent by the stand-in PushManager) carries a bind or unbind report; action
// MESSAGE with the string extra "message" plays the push server delivering a message, e.g.
// adb shell am broadcast -p <package> -a com.baidu.android.pushservice.action.MESSAGE --es message '{...}'
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	static final String EXTRA_METHOD = "method", EXTRA_ERROR = "error_msg",
			EXTRA_CHANNEL = "channel_id", METHOD_BIND = "method_bind",
			METHOD_UNBIND = "method_unbind";

	/** errorCode 0: bound, and channelId names this device's channel. */
	public abstract void onBind(Context context, int errorCode, String channelId);

	public abstract void onUnbind(Context context, int errorCode);

	public abstract void onMessage(Context context, String message);

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_RECEIVE.equals(action)) {
			int errorCode = intent.getIntExtra(EXTRA_ERROR, 0);
			if (METHOD_BIND.equals(intent.getStringExtra(EXTRA_METHOD)))
				onBind(context, errorCode, intent.getStringExtra(EXTRA_CHANNEL));
			else if (METHOD_UNBIND.equals(intent.getStringExtra(EXTRA_METHOD)))
				onUnbind(context, errorCode);
		} else if (ACTION_MESSAGE.equals(action) && PushManager.isStarted(context)) {
			String message = intent.getStringExtra("message");
			if (message != null)
				onMessage(context, message);
		}
	}
}
