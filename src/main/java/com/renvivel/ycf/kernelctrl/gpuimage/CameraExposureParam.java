package com.renvivel.ycf.kernelctrl.gpuimage;

import com.renvivel.ycf.kernelctrl.dataeditcenter.params.CopyableParam;

/**
 * The exposure the camera's exposure filter applies when the camera has no exposure compensation
 * of its own: in EV steps, 0 leaves the image unchanged. Kept in a DevelopSetting's filter params
 * (CameraExposure) so that the value survives rebuilding the filter chain.
 */
public class CameraExposureParam implements CopyableParam {
    private float exposure;
    /** Whether the viewer shows the exposure (set while comparing with the camera's picture). */
    public boolean modified;

    public CameraExposureParam(float exposure) {
        this.exposure = exposure;
    }

    public float getExposure() {
        return exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    @Override
    public CameraExposureParam copy() {
        final CameraExposureParam copy = new CameraExposureParam(exposure);
        copy.modified = modified;
        return copy;
    }
}
