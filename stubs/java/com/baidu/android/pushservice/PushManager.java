// Stand-in for the Baidu push SDK's PushManager: startWork(ctx, type, apiKey) starts the service
// and reports a bind, resumeWork(ctx) resumes it, stopWork(ctx) stops it and reports an unbind.
// The reports are RECEIVE broadcasts to the app's PushMessageReceiver; while stopped, that
// receiver drops pushed messages.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {

	static final String PREFS = "push_standin", STARTED = "started";

	public static void startWork(Context context, int loginType, String apiKey) {
		setStarted(context, true);
		report(context, PushMessageReceiver.METHOD_BIND, apiKey == null ? 1 : 0);
	}

	public static void resumeWork(Context context) {
		setStarted(context, true);
	}

	public static void stopWork(Context context) {
		setStarted(context, false);
		report(context, PushMessageReceiver.METHOD_UNBIND, 0);
	}

	static boolean isStarted(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(STARTED, false);
	}

	private static void setStarted(Context context, boolean started) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(STARTED, started)
				.commit();
	}

	private static void report(Context context, String method, int errorCode) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
		intent.putExtra(PushMessageReceiver.EXTRA_ERROR, errorCode);
		intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL, context.getPackageName());
		context.sendBroadcast(intent);
	}
}
