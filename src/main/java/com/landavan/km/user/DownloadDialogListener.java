/*
 * Starts a download of the activity's upgradeUrl through ApkDownloader.startDownload with
 * downloadTask. It then clears the downloading flag, the opposite of DownloadConfirmListener's
 * background path, and shows downloadDialog.
 */
package com.landavan.km.user;

import android.content.Context;
import android.content.DialogInterface;

import com.landavan.km.user.net.ApkDownloader;

class DownloadDialogListener implements DialogInterface.OnClickListener {

    final AboutActivity activity;
    private final Context context;

    DownloadDialogListener(AboutActivity aboutActivity, Context context) {
        activity = aboutActivity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApkDownloader.startDownload(context, activity.upgradeUrl, activity.downloadTask);
        activity.downloading = false;
        activity.downloadDialog.show();
    }
}
