package com.pf.common.utility;

import com.pf.common.concurrent.CallingThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class EventBus {

    public interface Event {
    }

    public interface Listener<T extends Event> {
        void onEvent(T e);
    }

    /**
     * Classes are matched by identity, so subscribers registered under a subclass are not reached
     * by a post for its parent.
     */
    private final Map<Class<? extends Event>, Set<? extends Event>> subscribers = new IdentityHashMap<>();

    private <T extends Event> Set<T> getSubscribers(Class<T> clazz) {
        @SuppressWarnings("unchecked")
        Set<T> subs = (Set<T>) subscribers.get(clazz);
        return subs;
    }

    /**
     * The caller must hold the lock on subscribers.
     */
    private <T extends Event> Set<T> getOrCreateSubscribers(Class<T> clazz) {
        Set<T> subscribers = getSubscribers(clazz);
        if (subscribers == null) {
            // Every class has its own set
            subscribers = Collections.newSetFromMap(new IdentityHashMap<T, Boolean>());
            this.subscribers.put(clazz, subscribers);
        }

        return subscribers;
    }

    /**
     * The copy is taken under the lock, so callbacks run unlocked and registrations made during
     * delivery do not affect this post.
     */
    private <T extends Event> Iterable<T> snapshotSubscribers(Class<T> clazz) {
        synchronized (subscribers) {
            Set<T> subs = getSubscribers(clazz);
            return subs == null ? null : new ArrayList<>(subs);
        }
    }

    /**
     * Post to a specific type of subscribers on the main thread. Only subscribers registered for
     * the given class will be passed to the callback.
     *
     * @param clazz class the subscribers are registered for
     * @param e callback invoked for each subscriber
     * @param <T> specific subscriber type
     */
    public <T extends Event> void post(Class<T> clazz, Listener<T> e) {
        postOn(clazz, e, CallingThread.MAIN);
    }

    public <T extends Event> void postOn(Class<T> clazz, final Listener<T> e, Executor exe) {
        final Iterable<T> events = snapshotSubscribers(clazz);
        // If the class has never been registered, nothing is handed to the executor.
        if (events == null) {
            return;
        }

        Runnable command = new Runnable() {
            public void run() {
                for (T s : events) {
                    e.onEvent(s);
                }
            }
        };

        exe.execute(command);
    }

    public <T extends Event> void register(Class<T> clazz, T s) {
        synchronized (subscribers) {
            getOrCreateSubscribers(clazz).add(s);
        }
    }

    /**
     * The per-class set stays in the map even when it becomes empty.
     */
    public <T extends Event> void unregister(Class<T> clazz, T s) {
        synchronized (subscribers) {
            Set<T> subs = getSubscribers(clazz);
            if (subs != null) {
                subs.remove(s);
            }
        }
    }
}
