/*
 * Runs when the setting panel's closing slide ends. Like SettingPanelOpenListener for the opening
 * slide, it makes the setting button clickable again.
 */
package com.renvivel.ycf.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the setting container once the setting panel has slid out.
 */
final class SettingPanelCloseListener extends AnimatorListenerAdapter {
    private final CameraCtrl ctrl;

    SettingPanelCloseListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // GONE rather than INVISIBLE, so the closed container takes no layout space.
        ctrl.settingContainer.setVisibility(View.GONE);
        ctrl.settingButton.setSelected(false);
        ctrl.settingButton.setClickable(true);
    }
}
