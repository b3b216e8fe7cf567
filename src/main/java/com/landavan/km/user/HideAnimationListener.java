/*
 * Animation listener that hides the activity's unreadLayout once the animation ends, so the view
 * stays visible while the animation plays; start and repeat events are ignored.
 */
package com.landavan.km.user;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {

    final SKActivity activity;

    HideAnimationListener(SKActivity skActivity) {
        activity = skActivity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE also gives up the layout space.
        activity.unreadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
