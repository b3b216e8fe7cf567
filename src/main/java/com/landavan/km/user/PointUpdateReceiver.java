/*
 * Refreshes JFActivity's points label from the shared KMUserApp.shopInfo when the update-point
 * broadcast arrives; any other action is ignored.
 */
package com.landavan.km.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PointUpdateReceiver extends BroadcastReceiver {

	final JFActivity activity;
	PointUpdateReceiver(JFActivity activity){
		this.activity = activity;
	}
	@Override
	public void onReceive(Context arg0, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.landavan.km.client.action_update_point1")) {
			activity.pointsView.setText("积分："+KMUserApp.shopInfo.getPoint()+"分");
		}
	}

}
