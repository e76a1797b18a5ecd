package com.renvivel.ycf.camera;

import android.view.View;

final class DebugPanelClickListener implements View.OnClickListener {
    private final CameraCtrl ctrl;

    DebugPanelClickListener(CameraCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * A tap hides the debug panel until the next camera start fills it again.
     */
    @Override
    public void onClick(View v) {
        v.setVisibility(View.GONE);
    }
}
