package com.renvivel.ycf;

import com.renvivel.ycf.loading.LoadingHandle;

/**
 * In the shown implementation each returned handle must be closed once to release the indicator.
 */
public interface BusyIndicator {
    LoadingHandle showDefaultBusyIndicator();

    LoadingHandle showBusyIndicator(long delayMillis, int messageId);
}
