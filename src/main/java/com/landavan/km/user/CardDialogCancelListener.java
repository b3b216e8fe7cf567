/*
 * Handles the negative button of a card alert dialog fragment: a click closes the dialog it came
 * from and does nothing else.
 */
package com.landavan.km.user;

import android.content.DialogInterface;

class CardDialogCancelListener implements DialogInterface.OnClickListener {

	final MyCardActivity.MyAlertDialogFragment dialog;

	CardDialogCancelListener(MyCardActivity.MyAlertDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
