/*
 * Declares two calls that show a busy indicator and return its LoadingIndicator.
 */
package com.renvivel.ycf;

import com.renvivel.ycf.indicator.LoadingIndicator;

public interface BusyIndicator {
    LoadingIndicator showDefaultBusyIndicator();

    LoadingIndicator showBusyIndicator(long delayMillis, int messageId);
}
