package com.renvivel.ycf.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows an alternating tip and starts swapping its texts once it has faded in.
 */
final class AlternateShowListener extends AnimatorListenerAdapter {
    private final CameraCtrl ctrl;
    private final AlternateTipTask task;

    AlternateShowListener(CameraCtrl ctrl, AlternateTipTask task) {
        this.ctrl = ctrl;
        this.task = task;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ctrl.bottomTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The timer is gone when another tip replaced this one during the fade-in.
        if (ctrl.textTipTimer != null) {
            ctrl.textTipTimer.schedule(task, 0L, 2000L);
        }
    }
}
