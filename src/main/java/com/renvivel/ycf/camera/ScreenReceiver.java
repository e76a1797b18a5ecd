/*
 * Both actions act through the controller. Its shotInProgress flag decides whether a screen-off
 * may cancel anything.
 */
package com.renvivel.ycf.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen off drops a pending countdown or face wait; the hardware camera button takes a shot.
 */
final class ScreenReceiver extends BroadcastReceiver {
    private final CameraCtrl ctrl;

    ScreenReceiver(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // A shot already under way runs to its end; only a wait that has not fired yet is
            // dropped.
            if (!ctrl.shotInProgress.get()) {
                ctrl.shotController.cancelPending();
                ctrl.shotButton.setSelected(false);
                ctrl.restoreCaptureState();
            }
        } else if (Intent.ACTION_CAMERA_BUTTON.equals(action)) {
            ctrl.triggerCapture();
            // The camera button comes as an ordered broadcast, so aborting it keeps lower-priority
            // receivers from handling the same press.
            abortBroadcast();
        }
    }
}
