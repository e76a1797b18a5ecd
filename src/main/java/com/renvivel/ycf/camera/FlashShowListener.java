package com.renvivel.ycf.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Makes the bottom tip visible as the fade-in of a flashing tip starts.
 */
final class FlashShowListener extends AnimatorListenerAdapter {
    private final CameraCtrl ctrl;

    FlashShowListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ctrl.bottomTip.setVisibility(View.VISIBLE);
    }
}
