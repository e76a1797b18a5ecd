/*
 * Provides app-wide refresh signals as static RefreshEvent objects. Screens register
 * RefreshListener instances on them, and notifyListeners calls each registered listener with an
 * optional Bundle. allEvents lists every event so removeFromAll can detach a listener in one call.
 * PersistentRefreshEvent also saves a pending flag in preferences, so a notification that happened
 * is remembered across restarts until clearPending.
 */
package com.torletro.beautycircle.utility;

import android.os.Bundle;

import com.torletro.beautycircle.BcPreferences;

import java.util.Collection;
import java.util.HashSet;

/**
 * Manager for refreshing specific data
 */

public abstract class RefreshManager {
    public interface RefreshListener {
        void onRefresh(Bundle args);
    }

    public static class RefreshEvent {
        /**
         * A HashSet, so adding the same listener twice keeps one entry and the notification order
         * is unspecified.
         */
        protected final Collection<RefreshListener> listeners = new HashSet<>();

        public boolean addListener(RefreshListener listener) {
            // Null is rejected. Returns false for null or a listener already present.
            return listener != null && listeners.add(listener);
        }

        public void notifyListeners(Bundle args) {
            // Runs synchronously on the caller's thread. A listener adding or removing listeners
            // of this same event inside onRefresh would make this iteration throw
            // ConcurrentModificationException.
            for (RefreshListener listener : listeners) {
                listener.onRefresh(args);
            }
        }

        public boolean removeListener(RefreshListener listener) {
            return listener != null && listeners.remove(listener);
        }
    }

    public static final RefreshEvent generalEvent = new RefreshEvent();
    /**
     * Saved under "RefreshEvent_PostRefreshEvent", so its pending state outlives the process.
     */
    public static final PersistentRefreshEvent postRefreshEvent = new PersistentRefreshEvent("PostRefreshEvent");
    public static final RefreshEvent cloudAlbumEvent = new RefreshEvent();
    public static final RefreshEvent userEvent = new RefreshEvent();
    public static final RefreshEvent pointEvent = new RefreshEvent();
    public static final RefreshEvent followEvent = new RefreshEvent();
    public static final RefreshEvent likeEvent = new RefreshEvent();
    public static final RefreshEvent shareEvent = new RefreshEvent();
    public static final RefreshEvent createEvent = new RefreshEvent();
    public static final RefreshEvent tryLookEvent = new RefreshEvent();
    public static final RefreshEvent creditEvent = new RefreshEvent();
    public static final RefreshEvent profileEvent = new RefreshEvent();
    public static final RefreshEvent weekStarEvent = new RefreshEvent();
    /** The brand (of the horoscope / brand pages) changed. */
    public static final RefreshEvent brandEvent = new RefreshEvent();

    /**
     * removeFromAll only reaches events listed here, so a newly added event must also be added to
     * this array.
     */
    protected static final RefreshEvent[] allEvents = new RefreshEvent[]{
            generalEvent,
            postRefreshEvent,
            cloudAlbumEvent,
            userEvent,
            pointEvent,
            followEvent,
            likeEvent,
            shareEvent,
            createEvent,
            tryLookEvent,
            creditEvent,
            profileEvent,
            weekStarEvent,
            brandEvent
    };

    public static enum CloudAlbumEventType{
        SyncComplete,
        Delete,
        UploadBegin,
        UploadSuccess,
        UploadFail,
        UploadEnd
    }

    /**
     * Removes the listener from every event that held it.
     */
    public static boolean removeFromAll(RefreshListener listener) {
        boolean removed = false;
        // Checks every event instead of stopping at the first match, since one listener may be
        // registered on several events.
        for (RefreshEvent event : allEvents) {
            if (event.removeListener(listener)) {
                removed = true;
            }
        }
        return removed;
    }

    public static class PersistentRefreshEvent extends RefreshEvent {
        private final String eventKey;
        private boolean pending;

        public PersistentRefreshEvent(String key) {
            this.eventKey = "RefreshEvent_" + key;
            // Restores a pending flag left by an earlier run, which defaults to false.
            this.pending = BcPreferences.getPrefs().getBoolean(eventKey, false);
        }

        @Override
        public void notifyListeners(Bundle args) {
            // The flag is set and stored before listeners run, so they already see isPending true
            // and a crash inside a listener still leaves it recorded.
            pending = true;
            BcPreferences.getPrefs().putBoolean(eventKey, true);
            super.notifyListeners(args);
        }

        public boolean isPending() {
            return pending;
        }

        /**
         * Removes the preference key rather than writing false; the constructor reads a missing
         * key as false.
         */
        public void clearPending() {
            pending = false;
            BcPreferences.getPrefs().remove(eventKey);
        }
    }
}
