/*
 * Relays messages to a card activity that is held only weakly, so a pending message cannot keep
 * the activity alive; message 100 triggers a location-based shop reload.
 */
package com.landavan.km.user;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class MyCardHandler extends Handler {

	WeakReference activityRef;

	MyCardHandler(MyCardActivity activity) {
		activityRef = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		MyCardActivity activity = (MyCardActivity) activityRef.get();
		// Drops the message once the activity has been collected or is finishing.
		if ((activity == null) || activity.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case 100:
			activity.loadShopsWithLocation();
			break;

		default:
			break;
		}
	}

}
