/*
 * Closes the update prompt. For a non-mandatory update (isMust not 1) it saves newVersion, so
 * later automatic checks skip that version.
 */
package com.landavan.km.user;

import android.content.DialogInterface;

class SkipUpdateListener implements DialogInterface.OnClickListener {

    final AboutActivity activity;

    SkipUpdateListener(AboutActivity aboutActivity) {
        activity = aboutActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.isMust != 1) {
            KMUserApp.prefs.putInt("version", activity.newVersion);
        }
    }
}
