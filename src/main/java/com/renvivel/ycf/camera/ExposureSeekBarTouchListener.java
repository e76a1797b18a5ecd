/*
 * Holds pending shots for as long as a finger is on the exposure bar. Down sets the hold through
 * shotController.setHoldShot, and up or cancel clears it.
 */
package com.renvivel.ycf.camera;

import android.view.MotionEvent;
import android.view.View;

final class ExposureSeekBarTouchListener implements View.OnTouchListener {
    private final CameraCtrl ctrl;

    ExposureSeekBarTouchListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * A shot waits while the exposure bar is held; the bar still gets the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ctrl.shotController.setHoldShot(true);
                break;
            // Cancel clears the hold too, so a gesture taken over by a parent view does not leave
            // shots held.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ctrl.shotController.setHoldShot(false);
                break;
            default:
                break;
        }
        return false;
    }
}
