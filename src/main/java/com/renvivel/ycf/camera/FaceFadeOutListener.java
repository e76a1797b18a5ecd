package com.renvivel.ycf.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Clears the face count once the face marks have faded out.
 */
final class FaceFadeOutListener extends AnimatorListenerAdapter {
    private final CameraCtrl ctrl;

    FaceFadeOutListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ctrl.faceRectTracker.resetFaceCount();
    }
}
