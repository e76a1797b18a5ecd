package com.renvivel.ycf.widgetpool.toolbar;

import android.view.View;

import com.renvivel.ycf.kernelctrl.status.StatusManager;

/** More button of the auto beautifier's top bar: opens the current image in the editor as it is. */
class AutoBeautifierMoreClickListener implements View.OnClickListener {
    private final AutoBeautifierTopToolBar toolBar;

    AutoBeautifierMoreClickListener(AutoBeautifierTopToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void onClick(View v) {
        if (StatusManager.getInstance().getBusy()) {
            return;
        }
        toolBar.openEditor();
    }
}
