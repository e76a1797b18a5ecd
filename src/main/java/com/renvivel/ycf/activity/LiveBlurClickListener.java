package com.renvivel.ycf.activity;

import android.view.View;

import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.gpuimage.LiveBlurFilter;
import com.renvivel.ycf.kernelctrl.status.StatusManager;

/**
 * The live blur button of the auto beautifier: flips the live blur filter of the shown photo on or
 * off and brings the button and its ON/OFF text in line. Without a live blur filter (the photo was
 * taken without one) there is nothing to flip.
 */
final class LiveBlurClickListener implements View.OnClickListener {
    private final AutoBeautifierActivity activity;

    LiveBlurClickListener(AutoBeautifierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final StatusManager manager = StatusManager.getInstance();
        final LiveBlurFilter params = (LiveBlurFilter) manager.getFilterParam(DevelopSetting.GPUImageFilterParamType.LiveBlur);
        if (params == null) {
            return;
        }
        params.enabled = !params.enabled;
        manager.putFilterParam(DevelopSetting.GPUImageFilterParamType.LiveBlur, params);
        activity.updateLiveBlurView(params.enabled);
    }
}
