/*
 * Software fallback of the exposure bar. It stores the raw progress and the derived value on the
 * controller, then passes the value to the exposure filter when one exists.
 */
package com.renvivel.ycf.camera;

import android.widget.SeekBar;

final class ExposureFilterListener implements SeekBar.OnSeekBarChangeListener {
    private final CameraCtrl ctrl;

    ExposureFilterListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Without hardware compensation the 0..100 bar drives the exposure filter: 50 is neutral,
     * 0 is -1 and 100 is +1.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ctrl.exposureProgress = progress;
        // For example, progress 75 gives (75 - 50) / 50 = 0.5. The float divisor keeps the
        // fraction.
        ctrl.exposureValue = (progress - 50) / 50.0F;
        // Both values are kept even when no filter exists yet.
        if (ctrl.exposureFilter != null) {
            ctrl.exposureFilter.setExposure(ctrl.exposureValue);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
