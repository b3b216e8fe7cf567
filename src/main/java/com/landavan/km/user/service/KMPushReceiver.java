/*
 * Handles the push service's bind and unbind reports and its pushed JSON messages. A bind or
 * unbind is stored through PushHelper only when errorCode is 0. A message is parsed by its type,
 * then its fields are copied into a Bundle and sent as an app-only broadcast. A "sysmsg" also
 * raises the stored UNREAD count, and a "record" goes out only while KMUserApp.ready is false.
 */
package com.landavan.km.user.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.landavan.km.user.KMUserApp;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.bean.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pushed messages: a system message {"type":"sysmsg","shop_id","body","shop_name","time"} raises
 * the UNREAD count and is broadcast to the messages screen; a transaction
 * {"type":"record","shop_id","is_chain"} is broadcast to the records screen while it shows.
 */
public class KMPushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String channelId) {
		// A failed bind leaves the stored bound state as it was.
		if (errorCode == 0)
			PushHelper.setBound(context, true);
	}

	@Override
	public void onUnbind(Context context, int errorCode) {
		if (errorCode == 0)
			PushHelper.setBound(context, false);
	}

	@Override
	public void onMessage(Context context, String message) {
		try {
			JSONObject json = new JSONObject(message);
			String type = json.optString(ParamKeys.type);
			Bundle data = new Bundle();
			data.putString(ParamKeys.shopId, json.optString(ParamKeys.shopId));
			Intent intent;
			if ("sysmsg".equals(type)) {
				PrefsStore prefs = PrefsStore.getInstance(context);
				// Read-then-write on the shared store: for example, a stored 2 becomes 3, and a
				// missing key counts as 0.
				prefs.putInt("UNREAD", prefs.getInt("UNREAD", 0) + 1);
				data.putString("body", json.optString("body"));
				data.putString(ParamKeys.shopName, json.optString(ParamKeys.shopName));
				data.putString(ParamKeys.time, json.optString(ParamKeys.time));
				intent = new Intent("com.landavan.km.client.sysmsg.broadcast");
			} else if ("record".equals(type) && !KMUserApp.ready) {
				data.putInt("is_chain", json.optInt("is_chain"));
				intent = new Intent("com.landavan.km.client.record.broadcast");
			} else {
				// Unknown types, and "record" messages while KMUserApp.ready is true, are dropped
				// without a broadcast.
				return;
			}
			// Limiting the broadcast to this package keeps other apps from receiving it.
			intent.setPackage(context.getPackageName());
			// Receivers have to read the fields from the nested Bundle under "data", not from the
			// top-level extras.
			intent.putExtra(ParamKeys.data, data);
			context.sendBroadcast(intent);
		} catch (JSONException e) {
			// Only the JSONObject constructor can throw here, so a malformed message changes
			// neither the count nor sends a broadcast.
			e.printStackTrace();
		}
	}
}
