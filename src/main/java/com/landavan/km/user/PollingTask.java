/*
 * Timer job that calls uploadKey on the activity only when AppUtils reports a network, skipping
 * that tick otherwise; it runs on the timer's thread.
 */
package com.landavan.km.user;

import com.landavan.km.user.util.AppUtils;

import java.util.TimerTask;

class PollingTask extends TimerTask {

    final SKActivity activity;

    PollingTask(SKActivity skActivity) {
        super();
        activity = skActivity;
    }

    @Override
    public void run() {
        if (AppUtils.isNetworkAvailable(activity)) {
            activity.uploadKey();
        }
    }
}
