/*
 * Passes each change from the settings dialog to the controller, with the setting id and changed
 * flag as they came.
 */
package com.renvivel.ycf.camera;

final class SettingChangeHandler implements CameraSettingDialog.SettingChangeListener {
    private final CameraCtrl ctrl;

    SettingChangeHandler(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onSettingChanged(int setting, boolean changed) {
        ctrl.handleSettingChange(setting, changed);
    }
}
