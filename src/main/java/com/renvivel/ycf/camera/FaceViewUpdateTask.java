/*
 * Plays the fade of the face marks when detection crosses between no faces and some faces, and
 * keeps ctrl.faceHighlightShown in step with that. After any fade it runs an optional follow-up
 * task, which runs in every case. startFade cancels the current faceAnimator before it builds a
 * new AnimatorSet around the controller's fade animator.
 */
package com.renvivel.ycf.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;

final class FaceViewUpdateTask implements Runnable {
    private final CameraCtrl ctrl;
    private final boolean faceCountChanged;
    private final Runnable endRunnable;
    private final boolean anyFaceDetected;

    FaceViewUpdateTask(CameraCtrl ctrl, boolean faceCountChanged, Runnable endRunnable, boolean anyFaceDetected) {
        this.ctrl = ctrl;
        this.faceCountChanged = faceCountChanged;
        this.endRunnable = endRunnable;
        this.anyFaceDetected = anyFaceDetected;
    }

    @Override
    public void run() {
        // The face marks fade in when the first face appears and out when the last one leaves.
        if (faceCountChanged) {
            // The shown flag stops a second fade when the state already matches; e.g. a count
            // going from 1 to 2 faces leaves the marks alone.
            if (anyFaceDetected && !ctrl.faceHighlightShown) {
                ctrl.faceHighlightShown = true;
                startFade(true);
            } else if (!anyFaceDetected && ctrl.faceHighlightShown) {
                ctrl.faceHighlightShown = false;
                startFade(false);
            }
        }
        // The fade has only started at this point, so the follow-up does not wait for it to end.
        if (endRunnable != null) {
            endRunnable.run();
        }
    }

    private void startFade(boolean show) {
        // ctrl.faceAnimator must be non-null here; cancelling it first stops two fades from
        // driving the marks at once.
        ctrl.faceAnimator.cancel();
        final Animator animator = ctrl.createFaceFadeAnimator(show, true, 0L);
        // With no animator, the flag is already flipped and faceAnimator stays the cancelled set.
        if (animator != null) {
            ctrl.faceAnimator = new AnimatorSet();
            ctrl.faceAnimator.play(animator);
            ctrl.faceAnimator.start();
        }
    }
}
