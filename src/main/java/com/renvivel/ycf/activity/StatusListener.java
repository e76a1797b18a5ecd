package com.renvivel.ycf.activity;

import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;
import com.renvivel.ycf.kernelctrl.gpuimage.LiveBlurFilter;
import com.renvivel.ycf.kernelctrl.status.ImageStateChangedEvent;
import com.renvivel.ycf.kernelctrl.status.StatusManager;

/**
 * Watches the image states for the auto beautifier: after a change of the shown image (a new
 * state, an undo or a redo) the live blur button shows again whether the live blur filter is on.
 */
final class StatusListener implements StatusManager.ImageStateListener {
    private final AutoBeautifierActivity activity;

    StatusListener(AutoBeautifierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent evt) {
        if (activity.isFinishing() || evt.getImageId() != StatusManager.getInstance().getCurrentImageId()) {
            return;
        }
        final LiveBlurFilter params = (LiveBlurFilter) StatusManager.getInstance().getFilterParam(DevelopSetting.GPUImageFilterParamType.LiveBlur);
        if (params != null) {
            activity.updateLiveBlurView(params.enabled);
        }
    }
}
