package com.torletro.beautycircle.utility;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the feed screens in step with what chat (BC Message) tells of: a user, a post or a follow
 * whose state changed, and the chat module itself being started or stopped (stateNotifier).
 */
public final class BcMessageSync {

    /** Hears that item id (a user or a post) changed to state (e.g. followed, liked). */
    public interface SyncListener {
        void onChanged(long id, boolean state);
    }

    /** Hears that the chat module was started or stopped. */
    public interface StateListener {
        void onStateChanged();
    }

    /** The listeners of one kind of item; notify reaches each of them once. */
    public static final class SyncEvent {
        private final CopyOnWriteArraySet<SyncListener> listeners = new CopyOnWriteArraySet<>();

        public boolean addListener(SyncListener listener) {
            return listener != null && listeners.add(listener);
        }

        public boolean removeListener(SyncListener listener) {
            return listeners.remove(listener);
        }

        public void notify(long id, boolean state) {
            for (SyncListener listener : listeners) {
                listener.onChanged(id, state);
            }
        }
    }

    /** The listeners of the chat module's state. */
    public static final class StateNotifier {
        private final CopyOnWriteArraySet<StateListener> listeners = new CopyOnWriteArraySet<>();

        public boolean addListener(StateListener listener) {
            return listener != null && listeners.add(listener);
        }

        public boolean removeListener(StateListener listener) {
            return listeners.remove(listener);
        }

        public void notifyChanged() {
            for (StateListener listener : listeners) {
                listener.onStateChanged();
            }
        }
    }

    public static final SyncEvent userEvents = new SyncEvent();
    public static final SyncEvent postEvents = new SyncEvent();
    public static final SyncEvent followEvents = new SyncEvent();
    public static final StateNotifier stateNotifier = new StateNotifier();

    private BcMessageSync() {
    }
}
