package com.landavan.km.user;

import android.view.animation.Animation;

/**
 * Hides unreadLayout once the animation finishes, so it stays hidden afterwards.
 */
class HideAnimationListener implements Animation.AnimationListener {

    final SKActivity activity;

    HideAnimationListener(SKActivity skActivity) {
        activity = skActivity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 8 is View.GONE, so the layout also gives up its space.
        activity.unreadLayout.setVisibility(8);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
