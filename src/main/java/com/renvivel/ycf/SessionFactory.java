/*
 * Creates loading-indicator sessions, either from an id and resource or with defaults.
 */
package com.renvivel.ycf;

import com.renvivel.ycf.indicator.LoadingIndicator;

public interface SessionFactory {

    LoadingIndicator createSession(long sessionId, int resourceId);

    LoadingIndicator createDefaultSession();
}
