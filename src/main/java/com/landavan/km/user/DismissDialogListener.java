/*
 * Dialog button handler that closes the dialog it belongs to and takes no other action.
 */
package com.landavan.km.user;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final SKActivity activity;

    DismissDialogListener(SKActivity skActivity) {
        activity = skActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
