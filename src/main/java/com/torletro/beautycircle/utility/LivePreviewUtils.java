package com.torletro.beautycircle.utility;

import android.widget.ImageView;

/**
 * The moving preview of a live post's stream. Live is not available in this app
 * (FeatureStubs.isLiveEnabled() is false, LiveNavigator gets no live info), so a preview view
 * gets no frames: it is cleared and remembers the live it stands for.
 */
public class LivePreviewUtils {

    public static void loadPreview(Long liveId, ImageView view) {
        if (view == null) {
            return;
        }
        view.setTag(liveId);
        if (!FeatureStubs.isLiveEnabled()) {
            view.setImageDrawable(null);
            view.setBackground(null);
        }
    }
}
