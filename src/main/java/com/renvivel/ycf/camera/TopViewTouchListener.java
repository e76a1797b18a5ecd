package com.renvivel.ycf.camera;

import android.view.MotionEvent;
import android.view.View;

final class TopViewTouchListener implements View.OnTouchListener {
    private final CameraCtrl ctrl;

    TopViewTouchListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * A touch on the preview closes an open setting or effect panel and is consumed; otherwise
     * it passes on to the preview's own touch handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        boolean consumed = false;
        if (ctrl.settingPanelOpen) {
            ctrl.setSettingPanelOpen(false);
            consumed = true;
        }
        if (ctrl.panelStatus == CameraCtrl.PanelDisplayStatus.OPEN) {
            ctrl.setPanelDisplayStatus(CameraCtrl.PanelDisplayStatus.CLOSE);
            consumed = true;
        }
        return consumed;
    }
}
