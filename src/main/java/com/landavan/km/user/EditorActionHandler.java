/*
 * Submits the point exchange in JFActivity for any editor action, whatever the action id;
 * returning false leaves the event unconsumed, so default handling still runs.
 */
package com.landavan.km.user;

import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

class EditorActionHandler implements OnEditorActionListener {

	final JFActivity activity;
	EditorActionHandler(JFActivity activity){		
		this.activity = activity;
	}
	
	@Override
	public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
		activity.submitExchange();
		return false;
	}

}
