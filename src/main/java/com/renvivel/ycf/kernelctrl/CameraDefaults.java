package com.renvivel.ycf.kernelctrl;

import com.renvivel.ycf.camera.CameraCtrl;

/**
 * The camera settings a fresh install starts with, used where no preference is stored yet.
 */
public final class CameraDefaults {
    /** Photos are taken with the shutter button. */
    public static final CameraCtrl.CaptureMode captureMode = CameraCtrl.CaptureMode.GENERAL;

    /** The live preview is drawn at full quality. */
    public static final boolean defaultPreviewQuality = true;

    private CameraDefaults() {
    }
}
