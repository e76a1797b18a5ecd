package com.renvivel.ycf.indicator;

import android.view.View;

import app.dialogs.OverlayListener;

/**
 * A loading indicator whose overlay the caller can shape: views that stay touchable above the
 * dimmed overlay, the overlay colour, and a listener for touches on the overlay.
 */
public interface ControllableLoadingIndicator extends LoadingIndicator {

    void addOverlayView(View view);

    void addOverlayViews(Iterable<View> views);

    void setOverlayColor(int color);

    void setOverlayListener(OverlayListener overlayListener);
}
