package com.renvivel.ycf.activity;

import android.view.View;

/**
 * A tap hides the debug panel of the video camera until the next preview change fills it again.
 */
final class DebugPanelClickListener implements View.OnClickListener {
    private final VideoActivity activity;

    DebugPanelClickListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.setVisibility(View.GONE);
    }
}
