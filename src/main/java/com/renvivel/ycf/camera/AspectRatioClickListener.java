package com.renvivel.ycf.camera;

import android.view.View;

final class AspectRatioClickListener implements View.OnClickListener {
    private final CameraCtrl ctrl;

    AspectRatioClickListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Steps to the next aspect ratio, stores it and reopens the camera with sizes of that ratio.
     */
    @Override
    public void onClick(View v) {
        ctrl.aspectIndex = (ctrl.aspectIndex + 1) % CameraCtrl.ASPECT_RATIOS.length;
        ctrl.saveAspectRatioIndex(ctrl.aspectIndex);
        ctrl.aspectRatioValue.setText(CameraCtrl.ASPECT_RATIOS[ctrl.aspectIndex].label);
        ctrl.aspectRatioValueBorder.setScaleY(CameraCtrl.ASPECT_RATIOS[ctrl.aspectIndex].scale);
        ctrl.reopenCamera();
    }
}
