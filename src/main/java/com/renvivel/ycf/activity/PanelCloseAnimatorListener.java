package com.renvivel.ycf.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Hides the effect panel container of the video camera once the panel has slid out.
 */
final class PanelCloseAnimatorListener extends AnimatorListenerAdapter {
    private final VideoActivity activity;

    PanelCloseAnimatorListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.modeButton.setSelected(false);
        activity.setPanelContainerVisible(false);
        activity.modeButton.setClickable(true);
    }
}
