package com.renvivel.ycf;

import com.renvivel.ycf.indicator.LoadingIndicator;

/**
 * A source of busy indicators. Call {@code close} on the returned indicator to hide it.
 * */
public interface BusyIndicatorSource {

    /**
     * Each call must be matched by one close on its handle.
     */
    LoadingIndicator showBusyIndicatorWith(long time, int overlayColor);

    LoadingIndicator showBusyIndicator();
}
