package com.renvivel.ycf;

import com.pf.common.utility.ClickThrottler;

/**
 * A busy indicator combined with a click throttler, as provided by activities and their delegates.
 */
public interface BusyIndicatorHost extends BusyIndicator, ClickThrottler.ThrottlerProvider {
    @Deprecated
    boolean isActivityDestroyed();
}
