/*
 * Handles the confirming button of a card alert dialog. It asks the fragment's owner to delete
 * only when the fragment is marked deletable, then dismisses the dialog.
 */
package com.landavan.km.user;

import android.content.DialogInterface;

class CardDialogOkListener implements DialogInterface.OnClickListener {

	final MyCardActivity.MyAlertDialogFragment dialog;

	CardDialogOkListener(MyCardActivity.MyAlertDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		if (this.dialog.deletable) {
			this.dialog.owner.requestDelete();
		}
		dialog.dismiss();
	}
}
