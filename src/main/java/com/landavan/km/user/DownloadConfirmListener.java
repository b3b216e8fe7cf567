/*
 * Confirms an update download from the about screen: it flags the activity as downloading, hands
 * upgradeUrl and downloadTask to ApkDownloader's background download, then closes the dialog.
 */
package com.landavan.km.user;

import android.content.Context;
import android.content.DialogInterface;

import com.landavan.km.user.net.ApkDownloader;

class DownloadConfirmListener implements DialogInterface.OnClickListener {

    final AboutActivity activity;
    private final Context context;

    DownloadConfirmListener(AboutActivity aboutActivity, Context context) {
        activity = aboutActivity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.downloading = true;
        ApkDownloader.startBackgroundDownload(context, activity.upgradeUrl, activity.downloadTask);
        dialog.dismiss();
    }
}
