package com.renvivel.ycf.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Marks the setting button once the setting panel has slid in.
 */
final class SettingPanelOpenListener extends AnimatorListenerAdapter {
    private final CameraCtrl ctrl;

    SettingPanelOpenListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ctrl.settingButton.setSelected(true);
        ctrl.settingButton.setClickable(true);
    }
}
