package com.landavan.km.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes its activity when the app asks all screens to close (after too many wrong lock
 * passwords).
 */
public class FinishReceiver extends BroadcastReceiver {

	private final Activity activity;

	public FinishReceiver(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.landavan.km.client.action_finish".equals(intent.getAction())) {
			activity.finish();
		}
	}
}
