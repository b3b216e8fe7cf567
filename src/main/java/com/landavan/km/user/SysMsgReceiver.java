/*
 * Turns each system-message broadcast into a SysMessage and prepends it to the activity's adapter,
 * so it appears at the top at once.
 */
package com.landavan.km.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.bean.SysMessage;

class SysMsgReceiver extends BroadcastReceiver {

    final SysMsgActivity activity;

    SysMsgReceiver(SysMsgActivity sysMsgActivity) {
        super();
        activity = sysMsgActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.landavan.km.client.sysmsg.broadcast")) {
            // The extras bundle must be present. Shop id, body, shop name and time come from it,
            // and the two numeric SysMessage fields are set to 0.
            Bundle bundle = intent.getBundleExtra(ParamKeys.data);
            String shopId = bundle.getString(ParamKeys.shopId);
            String body = bundle.getString("body");
            String shopName = bundle.getString("shop_name");
            String time = bundle.getString(ParamKeys.time);
            SysMessage sysMessage = new SysMessage(0, shopId, body, 0, shopName, time);
            activity.adapter.addMessage(sysMessage);
        }
    }
}
