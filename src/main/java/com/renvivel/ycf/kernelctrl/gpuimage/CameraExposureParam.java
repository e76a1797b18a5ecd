package com.renvivel.ycf.kernelctrl.gpuimage;

/**
 * The exposure the camera's exposure filter applies when the camera has no exposure compensation
 * of its own: in EV steps, 0 leaves the image unchanged. Kept in a DevelopSetting's filter params
 * (CameraExposure) so that the value survives rebuilding the filter chain.
 */
public class CameraExposureParam {
    private float exposure;

    public CameraExposureParam(float exposure) {
        this.exposure = exposure;
    }

    public float getExposure() {
        return exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }
}
