/*
 * Reacts to session events: a start sends a Session_Source event, and an end stores the current
 * time as the app's last-use stamp for notification rules.
 */
package com.renvivel.ycf.clflurry;

import com.torletro.uma.countly.Countly;
import com.renvivel.rulenotification.NotificationRuleManager;

public final class SessionListener implements Countly.SessionCallback {

    @Override
    public void onSessionStarted(String sessionId, String sessionIdIdx) {
        // start session event
        new SessionSourceEvent().send();
    }

    @Override
    public void onSessionEnded(String sessionId, String sessionIdIdx) {
        NotificationRuleManager.setAppLastUseStamp(System.currentTimeMillis());
    }
}
