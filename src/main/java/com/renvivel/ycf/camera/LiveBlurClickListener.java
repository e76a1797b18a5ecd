package com.renvivel.ycf.camera;

import android.view.View;

final class LiveBlurClickListener implements View.OnClickListener {
    private final CameraCtrl ctrl;

    LiveBlurClickListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onClick(View v) {
        ctrl.liveBlurOn = !ctrl.liveBlurOn;
        ctrl.applyLiveBlur(ctrl.liveBlurOn);
        // The chain is rebuilt so the live blur filter is added or dropped.
        ctrl.applyEffect(ctrl.effectParam);
    }
}
