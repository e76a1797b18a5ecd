/*
 * Acts on CameraCtrl's shared bottom tip when an animator that this listener is attached to
 * starts.
 */
package com.renvivel.ycf.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Makes the bottom tip visible as its fade-in starts.
 */
final class TipShowListener extends AnimatorListenerAdapter {
    private final CameraCtrl ctrl;

    TipShowListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The tip is shown at the start so it is drawn for the whole animation, since a GONE view
        // is not drawn.
        ctrl.bottomTip.setVisibility(View.VISIBLE);
    }
}
