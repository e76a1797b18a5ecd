package com.renvivel.ycf.widgetpool.toolbar;

import android.view.View;

/**
 * Advance button of the auto beautifier's top bar: applies like the apply button, then goes on to
 * the editor (face beautify mode) with the result instead of leaving.
 */
class AutoBeautifierAdvanceClickListener extends AutoBeautifierApplyClickListener {
    AutoBeautifierAdvanceClickListener(AutoBeautifierTopToolBar toolBar) {
        super(toolBar);
    }

    @Override
    public void onClick(View v) {
        toolBar.editAfterApply = true;
        apply();
    }
}
