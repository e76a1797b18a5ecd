package com.renvivel.ycf.camera;

final class WaveTipTimeoutTask implements Runnable {
    private final CameraCtrl ctrl;

    WaveTipTimeoutTask(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Withdraws the wave tip and its animation; wave detection itself stays on.
     */
    @Override
    public void run() {
        ctrl.showTip(CameraCtrl.TextTipMode.Hide, null, null);
        ctrl.setWaveTipVisible(false);
    }
}
