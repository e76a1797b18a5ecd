/*
 * Reads VideoActivity.panelStatus and passes its opposite to updatePanelStatus, which carries out
 * the change.
 */
package com.renvivel.ycf.activity;

import android.view.View;

/**
 * Opens or closes the effect panel of the video camera.
 */
final class ModeClickListener implements View.OnClickListener {
    private final VideoActivity activity;

    ModeClickListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only OPEN maps to CLOSE; any other status, CLOSE included, maps to OPEN.
        activity.updatePanelStatus(activity.panelStatus == VideoActivity.VideoPanelDisplayStatus.OPEN
                ? VideoActivity.VideoPanelDisplayStatus.CLOSE : VideoActivity.VideoPanelDisplayStatus.OPEN);
    }
}
