/*
 * Animator listener that makes the controller's face view visible when the animation starts, so
 * the view is shown for the whole fade and not only after it.
 */
package com.renvivel.ycf.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows the face view as its fade-in starts.
 */
final class FaceFadeInListener extends AnimatorListenerAdapter {
    private final CameraCtrl ctrl;

    FaceFadeInListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ctrl.faceDetectionView.setVisibility(View.VISIBLE);
    }
}
