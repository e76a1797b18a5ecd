package com.renvivel.ycf.camera;

import android.view.View;

final class TimerClickListener implements View.OnClickListener {
    private final CameraCtrl ctrl;

    TimerClickListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    private static final int[] TIMER_STEPS = {0, 3, 5, 10};

    /**
     * Steps the countdown 0, 3, 5, 10 seconds. A timer chosen here is the user's, so wave mode
     * will not reset it.
     */
    @Override
    public void onClick(View v) {
        final int current = ctrl.cameraSettings.getTimer();
        int next = TIMER_STEPS[0];
        for (int step : TIMER_STEPS) {
            if (step > current) {
                next = step;
                break;
            }
        }
        ctrl.pendingWaveTip = false;
        ctrl.setTimerCount(next);
    }
}
