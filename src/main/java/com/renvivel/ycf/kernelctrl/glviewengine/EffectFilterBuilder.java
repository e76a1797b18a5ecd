package com.renvivel.ycf.kernelctrl.glviewengine;

import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.ExposureParam;
import com.renvivel.ycf.kernelctrl.gpuimage.CameraExposureFilter;
import com.renvivel.ycf.kernelctrl.gpuimage.CameraExposureParam;
import com.renvivel.ycf.kernelctrl.gpuimage.CameraFilterGroup;
import com.renvivel.ycf.kernelctrl.gpuimage.LiveBlurFilter;
import com.pf.common.utility.Log;
import com.torletro.clgpuimage.CLLiveBlurFilter;
import com.torletro.clgpuimage.ExposureFilter;

import java.util.Map;

/**
 * Builds the live preview filter chain of an effect: one filter per GPU filter param of its
 * develop setting that the live preview can draw, in the setting's order (DevelopSetting's
 * GPUImageFilterParamType order). Params the live preview has no filter for are left out.
 */
public class EffectFilterBuilder {
    private static final String TAG = "EffectFilterBuilder";

    /** The chain for this effect; null without an effect or develop setting. */
    public CameraFilterGroup buildFilter(GLViewEngine.EffectParam param) {
        if (param == null || param.developSetting == null) {
            return null;
        }
        CameraFilterGroup group = new CameraFilterGroup();
        for (Map.Entry<DevelopSetting.GPUImageFilterParamType, Object> entry : param.developSetting.mGPUImageFilterParams.entrySet()) {
            Object value = entry.getValue();
            switch (entry.getKey()) {
                case CameraExposure:
                    group.addFilter(new CameraExposureFilter((CameraExposureParam) value));
                    break;
                case Exposure:
                    group.addFilter(new ExposureFilter(((ExposureParam) value).getValue()));
                    break;
                case LiveBlur:
                    LiveBlurFilter blur = (LiveBlurFilter) value;
                    if (!blur.enabled) {
                        break;
                    }
                    CLLiveBlurFilter filter = new CLLiveBlurFilter();
                    filter.setDisplayOrientation(blur.displayOrientation, blur.frontFacing);
                    group.addFilter(filter);
                    break;
                default:
                    Log.d(TAG, "no live filter for " + entry.getKey());
                    break;
            }
        }
        return group;
    }
}
