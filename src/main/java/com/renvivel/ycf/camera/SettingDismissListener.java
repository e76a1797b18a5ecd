package com.renvivel.ycf.camera;

import android.content.DialogInterface;

final class SettingDismissListener implements DialogInterface.OnDismissListener {
    private final CameraCtrl ctrl;

    SettingDismissListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * The settings dialog is opened from the setting panel, so closing it closes the panel too.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        ctrl.setSettingPanelOpen(false);
    }
}
