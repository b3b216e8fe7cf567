/*
 * Accepts an update: it hands apkUrl and the activity's ApkDownloadHandler to
 * ApkDownloader.startDownload, then shows the progress dialog, so checkUpdate must already have
 * run initProgressDialog.
 */
package com.landavan.km.user;

import android.content.Context;
import android.content.DialogInterface;

import com.landavan.km.user.net.ApkDownloader;

class StartUpgradeListener implements DialogInterface.OnClickListener {

    final UpgradeActivity activity;
    private final Context context;

    StartUpgradeListener(UpgradeActivity upgradeActivity, Context context) {
        activity = upgradeActivity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApkDownloader.startDownload(context, activity.apkUrl, activity.downloadHandler);
        activity.progressDialog.show();
    }
}
