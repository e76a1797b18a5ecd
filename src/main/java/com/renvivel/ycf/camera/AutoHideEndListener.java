/*
 * Hides the bottom tip when its fade-out animation ends.
 */
package com.renvivel.ycf.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Removes an auto-hiding tip once it has faded out.
 */
final class AutoHideEndListener extends AnimatorListenerAdapter {
    private final CameraCtrl ctrl;

    AutoHideEndListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ctrl.bottomTip.setVisibility(View.GONE);
        // Restoring full alpha keeps the next show of this shared view from starting faded.
        ctrl.bottomTip.setAlpha(1.0F);
    }
}
