/*
 * Keeps a single process-wide broadcast session and relays its events to registered listeners in
 * registration order. start() creates a BroadcastManager only when none is running, and the
 * manager starts work as soon as the hub installs its callback. When the manager reports closed,
 * the hub drops it, so isActive() turns false and a later start() can launch a new one.
 */
package com.torletro.you.broadcast;

import com.torletro.you.database.Group;

import java.util.ArrayList;
import java.util.List;

public class BroadcastHub {
    /**
     * Holder idiom: INSTANCE is built on the first getInstance() call, and the JVM's class
     * initialization ensures it is built only once.
     */
    private static class InstanceHolder {
        private static final BroadcastHub INSTANCE = new BroadcastHub();
    }

    public static BroadcastHub getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public List<BroadcastHubListener> listeners;
    private BroadcastManager manager;

    public BroadcastHub() {
        this.listeners = new ArrayList();
    }

    public void addListener(BroadcastHubListener listener) {
        synchronized (this) {
            // Duplicate registrations are ignored, so each listener gets each event once.
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public boolean isActive() {
        boolean active = false;
        synchronized (this) {
            if (this.manager != null) {
                active = true;
            }
        }
        return active;
    }

    /**
     * Listeners run while the hub's lock is held, so add or remove calls from other threads wait
     * until dispatch finishes.
     */
    public synchronized void notifyGroupChanged(Group group) {
        for (BroadcastHubListener listener : this.listeners) {
            listener.onGroupChanged(group);
        }
    }

    public synchronized void notifyClosed() {
        for (BroadcastHubListener listener : this.listeners) {
            listener.onClosed();
        }
    }

    public void removeListener(BroadcastHubListener listener) {
        synchronized (this) {
            this.listeners.remove(listener);
        }
    }

    public void start() {
        synchronized (this) {
            if (this.manager == null) {
                this.manager = new BroadcastManager();
                this.manager.setListener(new BroadcastManager.BroadcastManagerListener() {
                    @Override
                    public void onClosed() {
                        // The manager is cleared before listeners hear about the close, so a
                        // listener that calls isActive() or start() already sees no running
                        // manager.
                        synchronized (BroadcastHub.this) {
                            BroadcastHub.this.manager = null;
                        }
                        BroadcastHub.this.notifyClosed();
                    }

                    @Override
                    public void onGroupChanged(Group group) {
                        BroadcastHub.this.notifyGroupChanged(group);
                    }
                });
            }
        }
    }

    public interface BroadcastHubListener {
        void onGroupChanged(Group group);
        void onClosed();
    }
}
