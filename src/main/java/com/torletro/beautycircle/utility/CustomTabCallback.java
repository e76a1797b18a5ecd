/*
 * Tracks Chrome Custom Tab visibility to record analytics sessions and reports promotion-page load
 * progress through an event builder. sessionCount holds tabs shown but not yet hidden; the first
 * show adds this callback to the connector's show list and the hide that brings the count to zero
 * removes it. The started flag lets only the first TAB_SHOWN record a session for this instance,
 * while each counted hide records another session one second later on the main thread.
 */
package com.torletro.beautycircle.utility;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torletro.beautycircle.controller.clflurry.BC_ClickFeatureRoomPromotionButtonEvent;
import com.pf.common.chrometabs.ChromeTabsConnector;
import com.pf.common.utility.Log;

import app.analytics.session.AnalyticsSession;

public class CustomTabCallback extends ChromeTabsConnector.ChromeTabsCallback {
    /**
     * Never drops below zero, because endSession and onDisconnected both return early at zero or
     * less.
     */
    private int sessionCount;
    private boolean started;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Cleared after the LOADED event is sent, so at most one LOADED report goes out per instance.
     */
    private BC_ClickFeatureRoomPromotionButtonEvent.EventBuilder listener;

    public CustomTabCallback(BC_ClickFeatureRoomPromotionButtonEvent.EventBuilder listener) {
        this.listener = listener;
    }

    private void startSession() {
        if (!started) {
            started = true;
            AnalyticsSession.recordSession();
        }
    }

    private void endSession() {
        // A hide with no counted show is ignored entirely, so no delayed session is posted for it.
        if (sessionCount <= 0) return;
        if (--sessionCount == 0) {
            ChromeTabsConnector.ChromeTabsCallback.removeFromShowList(this);
        }
        // Record the session one second after the tab is hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnalyticsSession.recordSession();
            }
        }, 1000);
    }

    @Override
    public void onNavigationEvent(int state, Bundle extras) {
        switch (state) {
            case TAB_SHOWN: {
                Log.d("BaseCallback", "TAB_SHOWN");
                // Example: two TAB_SHOWN events raise the count to 2 but add to the show list only
                // on the first.
                if (++sessionCount == 1) {
                    ChromeTabsConnector.ChromeTabsCallback.addToShowList(this);
                }
                AnalyticsSession.markTabShown();
                startSession();
                break;
            }
            case TAB_HIDDEN: {
                Log.d("BaseCallback", "TAB_HIDDEN");
                endSession();
                break;
            }
            case NAVIGATION_STARTED: {
                // LOADING is sent only when the builder is not already in that state, so repeated
                // navigation starts do not resend it.
                if (listener != null && listener.getLoadingStatus() != BC_ClickFeatureRoomPromotionButtonEvent.BrowserStatus.LOADING) {
                    listener.setBrowserType(BC_ClickFeatureRoomPromotionButtonEvent.BrowserType.CHROMETAB);
                    listener.setLoadingStatus(BC_ClickFeatureRoomPromotionButtonEvent.BrowserStatus.LOADING);
                    listener.recordTimeDiff();
                    listener.send();
                }
                break;
            }
            case NAVIGATION_FINISHED: {
                if (listener != null) {
                    listener.setBrowserType(BC_ClickFeatureRoomPromotionButtonEvent.BrowserType.CHROMETAB);
                    listener.setLoadingStatus(BC_ClickFeatureRoomPromotionButtonEvent.BrowserStatus.LOADED);
                    listener.recordTimeDiff();
                    listener.send();
                    listener = null;
                }
                break;
            }
        }
    }

    @Override
    protected void onDisconnected() {
        // Example: with a count of 3, the loop records two sessions at once and leaves 1;
        // endSession then drops it to 0, removes this callback from the show list and posts the
        // delayed record.
        if (sessionCount <= 0) return;
        Log.w("BaseCallback", "Service lost. Recover the session counter. (counter=" + sessionCount + ")");
        while (sessionCount > 1) {
            AnalyticsSession.recordSession();
            --sessionCount;
        }
        endSession();
        startSession();
    }
}
