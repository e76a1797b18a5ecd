/*
 * Acts on CameraCtrl's shared bottom tip when an animator that this listener is attached to ends.
 */
package com.renvivel.ycf.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Removes the bottom tip once it has faded out.
 */
final class TipHideListener extends AnimatorListenerAdapter {
    private final CameraCtrl ctrl;

    TipHideListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ctrl.bottomTip.setVisibility(View.GONE);
        // Alpha is reset so the tip is fully opaque the next time it is made visible.
        ctrl.bottomTip.setAlpha(1.0F);
    }
}
