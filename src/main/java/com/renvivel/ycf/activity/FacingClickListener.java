/*
 * A tap only forwards to VideoActivity.changeCameraFacing; the listener keeps no state of its own.
 */
package com.renvivel.ycf.activity;

import android.view.View;

final class FacingClickListener implements View.OnClickListener {
    private final VideoActivity activity;

    FacingClickListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.changeCameraFacing();
    }
}
