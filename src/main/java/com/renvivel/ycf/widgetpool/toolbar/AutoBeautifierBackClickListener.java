package com.renvivel.ycf.widgetpool.toolbar;

import android.view.View;

/** Back button of the auto beautifier's top bar: the same as the back key, unless it is ignored. */
class AutoBeautifierBackClickListener implements View.OnClickListener {
    private final AutoBeautifierTopToolBar toolBar;

    AutoBeautifierBackClickListener(AutoBeautifierTopToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void onClick(View v) {
        if (toolBar.ignoreBackKey) {
            return;
        }
        toolBar.handleBackKey();
    }
}
