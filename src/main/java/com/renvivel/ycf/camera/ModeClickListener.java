/*
 * Toggles the effect panel between OPEN and CLOSE through the controller. On the first click it
 * also hides the new-feature dot and stores that it has been shown.
 */
package com.renvivel.ycf.camera;

import android.view.View;

import com.renvivel.ycf.kernelctrl.PreferenceHelper;

final class ModeClickListener implements View.OnClickListener {
    private final CameraCtrl ctrl;

    ModeClickListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Opens or closes the effect panel; the first use also retires the "new" dot.
     */
    @Override
    public void onClick(View v) {
        if (ctrl.showRedDot) {
            ctrl.showRedDot = false;
            // The preference stores that the dot was seen; showRedDot keeps this block from
            // running again in this controller.
            PreferenceHelper.putBoolean("HAD_SHOW_RED_DOT_CAMERA_MODE", true);
            ctrl.modeNewDot.setVisibility(View.INVISIBLE);
        }
        // Any status other than OPEN leads to OPEN.
        ctrl.setPanelDisplayStatus(ctrl.panelStatus == CameraCtrl.PanelDisplayStatus.OPEN
                ? CameraCtrl.PanelDisplayStatus.CLOSE : CameraCtrl.PanelDisplayStatus.OPEN);
    }
}
