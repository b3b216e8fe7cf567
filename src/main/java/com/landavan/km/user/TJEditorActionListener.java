/*
 * Calls submitPhone on every editor action regardless of action id, and returns false so the
 * action is not reported as handled.
 */
package com.landavan.km.user;

import android.view.KeyEvent;
import android.widget.TextView;

class TJEditorActionListener implements TextView.OnEditorActionListener {

    final TJActivity activity;

    TJEditorActionListener(TJActivity tjActivity) {
        activity = tjActivity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        activity.submitPhone();
        return false;
    }
}
