package com.renvivel.ycf;

import com.pf.common.utility.TaskManager;
import com.renvivel.ycf.indicator.LoadingIndicator;

/**
 * A busy indicator source that also exposes a TaskManager and destroyed state. It serves as the
 * BusyIndicator and SessionFactory of the flows that take those (consultation): they are the same
 * busy indicator under other names.
 */
public interface BusyActivity extends BusyIndicatorSource, TaskManager.Provider, BusyIndicator, SessionFactory {

    @Override
    default LoadingIndicator showDefaultBusyIndicator() {
        return showBusyIndicator();
    }

    @Override
    default LoadingIndicator createDefaultSession() {
        return showBusyIndicator();
    }

    /**
     * The session id is the indicator's minimum show time in milliseconds, the resource its message.
     */
    @Override
    default LoadingIndicator createSession(long sessionId, int resourceId) {
        return showBusyIndicator(sessionId, resourceId);
    }

    /**
     * Returns true if the activity is destroyed.
     */
    @Deprecated
    boolean isActivityDestroyed();
}
