package com.renvivel.ycf.camera;

import android.view.View;

/**
 * Re-lays the preview area out when the bottom bar changes its height.
 */
final class BottomBarLayoutListener implements View.OnLayoutChangeListener {
    private final CameraCtrl ctrl;

    BottomBarLayoutListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The preview area sits between the bars, so it is laid out again when the bottom bar
        // changes its height.
        if (bottom - top != oldBottom - oldTop) {
            ctrl.layoutPreviewArea(CameraCtrl.ASPECT_RATIOS[ctrl.aspectIndex].ratio);
        }
    }
}
