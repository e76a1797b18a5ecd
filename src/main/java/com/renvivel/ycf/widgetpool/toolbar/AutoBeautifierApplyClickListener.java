package com.renvivel.ycf.widgetpool.toolbar;

import android.view.View;

import com.renvivel.ycf.kernelctrl.status.StatusManager;

/**
 * Apply button of the auto beautifier's top bar: commits the panel's effect and then leaves the
 * page (or opens the editor when editAfterApply is set, see AutoBeautifierAdvanceClickListener).
 */
class AutoBeautifierApplyClickListener implements View.OnClickListener {
    protected final AutoBeautifierTopToolBar toolBar;

    AutoBeautifierApplyClickListener(AutoBeautifierTopToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void onClick(View v) {
        toolBar.editAfterApply = false;
        apply();
    }

    /** Applies once at a time; the bar is busy until the panel reports back. */
    protected final void apply() {
        if (StatusManager.getInstance().getBusy() || Boolean.TRUE.equals(toolBar.applyPending)) {
            return;
        }
        if (toolBar.panel == null) {
            toolBar.onApplyComplete();
            return;
        }
        toolBar.applyPending = Boolean.TRUE;
        toolBar.setBusy(Boolean.TRUE);
        toolBar.panel.apply(new Runnable() {
            @Override
            public void run() {
                toolBar.applyPending = Boolean.FALSE;
                toolBar.setBusy(Boolean.FALSE);
                toolBar.onApplyComplete();
            }
        });
    }
}
