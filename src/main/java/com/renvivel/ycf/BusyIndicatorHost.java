/*
 * Combines the busy indicator calls with ClickThrottler2's Throttleable and a deprecated
 * destroyed-activity check.
 */
package com.renvivel.ycf;

import com.pf.common.utility.ClickThrottler2;

public interface BusyIndicatorHost extends BusyIndicator, ClickThrottler2.Throttleable {
    @Deprecated
    boolean isActivityDestroyed();
}
