package com.renvivel.ycf.kernelctrl.gpuimage;

import com.torletro.clgpuimage.ExposureFilter;

/**
 * The exposure filter of the live camera chain. Its value is kept in a CameraExposureParam, so a
 * change reaches both the running filter and the next chain built from the same param.
 */
public class CameraExposureFilter extends ExposureFilter {
    private final CameraExposureParam param;

    public CameraExposureFilter(CameraExposureParam param) {
        super(param.getExposure());
        this.param = param;
    }

    @Override
    public void setExposure(float exposure) {
        param.setExposure(exposure);
        super.setExposure(exposure);
    }

    public float getExposure() {
        return param.getExposure();
    }
}
