package com.renvivel.ycf.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Makes the bottom tip visible as the fade-in of an auto-hiding tip starts.
 */
final class AutoHideShowListener extends AnimatorListenerAdapter {
    private final CameraCtrl ctrl;

    AutoHideShowListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ctrl.bottomTip.setVisibility(View.VISIBLE);
    }
}
