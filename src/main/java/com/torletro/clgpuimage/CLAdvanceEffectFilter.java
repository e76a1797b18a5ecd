package com.torletro.clgpuimage;

/**
 * The live advance effect (AdvanceEffectSetting, effect type ADVANCE_LIVE): the camera frame is
 * blurred outside the faces (setFaceRects, setDisplayOrientation) with the effect's out-of-face
 * strength in percent; the faces stay sharp. CameraCtrl finds it in the live chain and feeds it
 * the display orientation and the face rectangles.
 */
public class CLAdvanceEffectFilter extends FaceProtectedBlurFilter implements IAdvanceEffect {
    public CLAdvanceEffectFilter() {
        super();
    }

    /** Out-of-face strength in percent (0 = the frame unchanged, 100 = fully blurred). */
    public void setOutOfFaceStrength(int percent) {
        setBlurStrength(Math.max(0, Math.min(100, percent)) / 100.0f);
    }
}
