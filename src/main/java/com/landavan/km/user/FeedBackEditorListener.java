/*
 * Submits feedback on any editor action, whatever the action id or key event. Returning false
 * leaves the action unconsumed, so default handling still runs.
 */
package com.landavan.km.user;

import android.view.KeyEvent;
import android.widget.TextView;

class FeedBackEditorListener implements TextView.OnEditorActionListener {

    final FeedBackActivity activity;

    FeedBackEditorListener(FeedBackActivity feedBackActivity) {
        activity = feedBackActivity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        activity.submit();
        return false;
    }
}
