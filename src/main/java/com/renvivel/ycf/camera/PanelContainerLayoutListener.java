package com.renvivel.ycf.camera;

import android.view.View;

final class PanelContainerLayoutListener implements View.OnLayoutChangeListener {
    private final CameraCtrl ctrl;

    PanelContainerLayoutListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * The effect chain is sized to the camera layout, so it is applied again once the panel
     * container has its size.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            ctrl.applyEffect(ctrl.effectParam);
        }
    }
}
