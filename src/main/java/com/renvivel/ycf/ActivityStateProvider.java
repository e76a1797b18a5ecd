/*
 * Lets an activity report its own destroyed state, on top of throttling and loading-session
 * creation.
 */
package com.renvivel.ycf;

import com.pf.common.utility.ClickThrottler2.Throttleable;

public interface ActivityStateProvider extends Throttleable, SessionFactory {
    @Deprecated
    boolean isActivityDestroyed();
}
