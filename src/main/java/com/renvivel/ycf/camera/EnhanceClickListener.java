package com.renvivel.ycf.camera;

import android.view.View;

final class EnhanceClickListener implements View.OnClickListener {
    private final CameraCtrl ctrl;

    EnhanceClickListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Debug switch of the beauty (skin smooth) filter of the preview.
     */
    @Override
    public void onClick(View v) {
        final boolean enabled = !ctrl.cameraSettings.isBeautyEnabled();
        ctrl.cameraSettings.setBeautyEnabled(enabled);
        v.setSelected(enabled);
        ctrl.applyEffect(ctrl.effectParam);
    }
}
