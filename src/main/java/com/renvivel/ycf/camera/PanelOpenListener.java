package com.renvivel.ycf.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Marks the mode button once the effect panel has slid in.
 */
final class PanelOpenListener extends AnimatorListenerAdapter {
    private final CameraCtrl ctrl;

    PanelOpenListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ctrl.modeButton.setSelected(true);
        ctrl.modeButton.setClickable(true);
    }
}
