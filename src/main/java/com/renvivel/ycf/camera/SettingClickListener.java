/*
 * Each tap reads the controller's open state and asks for the opposite, so the setting panel
 * toggles.
 */
package com.renvivel.ycf.camera;

import android.view.View;

final class SettingClickListener implements View.OnClickListener {
    private final CameraCtrl ctrl;

    SettingClickListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onClick(View v) {
        ctrl.setSettingPanelOpen(!ctrl.settingPanelOpen);
    }
}
