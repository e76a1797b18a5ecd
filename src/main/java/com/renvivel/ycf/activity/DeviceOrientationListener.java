package com.renvivel.ycf.activity;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows how the device is held, in quarter turns, so a recording that starts is turned to
 * match (see VideoActivity.toggleRecordingState).
 */
final class DeviceOrientationListener extends OrientationEventListener {
    private final VideoActivity activity;

    DeviceOrientationListener(VideoActivity activity, Context context, int rate) {
        super(context, rate);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // 0..44 and 315..359 are quarter 0, 45..134 quarter 1, and so on.
        activity.displayRotation = (orientation + 45) / 90 % 4;
    }
}
