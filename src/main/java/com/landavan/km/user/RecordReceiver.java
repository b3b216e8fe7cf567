/*
 * On a broadcast, points RecordActivity at the shop and chain flag carried in the intent and
 * reloads its first page.
 */
package com.landavan.km.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.landavan.km.user.bean.ParamKeys;

class RecordReceiver extends BroadcastReceiver {

	final RecordActivity activity;

	RecordReceiver(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent must carry a bundle under the data key; without one, data is null.
		Bundle data = intent.getBundleExtra(ParamKeys.data);
		activity.shopId = data.getString(ParamKeys.shopId);
		activity.isChain = data.getInt("is_chain");
		activity.loadFirstPage();
	}

}
