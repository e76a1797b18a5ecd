package com.renvivel.ycf.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Marks the mode button once the effect panel of the video camera has slid in.
 */
final class PanelOpenAnimatorListener extends AnimatorListenerAdapter {
    private final VideoActivity activity;

    PanelOpenAnimatorListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.modeButton.setSelected(true);
        activity.modeButton.setClickable(true);
    }
}
