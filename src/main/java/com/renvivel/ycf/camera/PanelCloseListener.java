package com.renvivel.ycf.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the effect panel container once the panel has slid out.
 */
final class PanelCloseListener extends AnimatorListenerAdapter {
    private final CameraCtrl ctrl;

    PanelCloseListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ctrl.modeButton.setSelected(false);
        ctrl.setPanelContainerVisible(false);
        ctrl.modeButton.setClickable(true);
    }
}
