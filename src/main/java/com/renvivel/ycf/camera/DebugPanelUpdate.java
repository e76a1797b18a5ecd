package com.renvivel.ycf.camera;

/**
 * Refreshes the debug panel after a layout change.
 */
final class DebugPanelUpdate implements Runnable {
    private final CameraCtrl ctrl;

    DebugPanelUpdate(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void run() {
        ctrl.updateDebugPanel();
    }
}
