/*
 * Flips a flag shared on CameraCtrl each tick and shows the matching text.
 */
package com.renvivel.ycf.camera;

import java.util.TimerTask;

/**
 * Swaps the bottom tip between two texts; scheduled every 2000 ms on the tip timer.
 */
final class AlternateTipTask extends TimerTask {
    private final CameraCtrl ctrl;
    private final String firstText;
    private final String secondText;

    AlternateTipTask(CameraCtrl ctrl, String firstText, String secondText) {
        this.ctrl = ctrl;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @Override
    public void run() {
        // Starting from false, the first tick shows firstText.
        ctrl.alternateFlag = !ctrl.alternateFlag;
        final String text = ctrl.alternateFlag ? firstText : secondText;
        // Ticks run on the Timer thread, so the text is set by posting to the view.
        ctrl.bottomTipText.post(new Runnable() {
            @Override
            public void run() {
                ctrl.bottomTipText.setText(text);
            }
        });
    }
}
