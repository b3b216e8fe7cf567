/*
 * Dialog button that closes its dialog and then ends the whole process with System.exit(0), not
 * just the activity.
 */
package com.landavan.km.user;

import android.content.DialogInterface;

class ExitAppListener implements DialogInterface.OnClickListener {

    final UpgradeActivity activity;

    ExitAppListener(UpgradeActivity upgradeActivity) {
        activity = upgradeActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        System.exit(0);
    }
}
