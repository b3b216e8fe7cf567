/*
 * Handles declining an update. A mandatory update (mustUpdate 1) ends the process; otherwise the
 * offered version is saved, so UpgradeCheckCallback skips prompting for it unless the check is
 * forced.
 */
package com.landavan.km.user;

import android.content.DialogInterface;

class LaterUpgradeListener implements DialogInterface.OnClickListener {

    final UpgradeActivity activity;

    LaterUpgradeListener(UpgradeActivity upgradeActivity) {
        activity = upgradeActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.mustUpdate == 1)
            System.exit(0);
        else
            KMUserApp.prefs.putInt("version", activity.latestVersion);
    }
}
