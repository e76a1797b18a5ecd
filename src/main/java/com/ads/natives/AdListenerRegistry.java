/*
 * A process-wide registry, reached through one eagerly created instance, that hands each native-ad
 * analytics event to every listener registered at that moment.
 */
package com.ads.natives;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the analytics events of native ads, wherever they are raised, to every registered AdEventListener.
 */
public final class AdListenerRegistry {
    private static final AdListenerRegistry instance = new AdListenerRegistry();

    /**
     * A copy-on-write set: listeners may be added or removed from any thread, even inside a
     * callback, while a notify loop walks its own snapshot; adding the same listener twice keeps
     * one entry.
     */
    private final Set<AdEvents.AdEventListener> listeners = new CopyOnWriteArraySet<>();

    private AdListenerRegistry() {
    }

    public static AdListenerRegistry getInstance() {
        return instance;
    }

    public void addListener(AdEvents.AdEventListener listener) {
        // Null is dropped here, so the notify loops never meet a null listener.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(AdEvents.AdEventListener listener) {
        listeners.remove(listener);
    }

    public void notifyAdLoaded(String slotName, String adsSource) {
        for (AdEvents.AdEventListener listener : listeners) {
            listener.onAdLoaded(slotName, adsSource);
        }
    }

    public void notifyAdShown(String slotName, String adsSource) {
        for (AdEvents.AdEventListener listener : listeners) {
            listener.onAdShown(slotName, adsSource);
        }
    }

    public void notifyAdClicked(String slotName, String adsSource) {
        for (AdEvents.AdEventListener listener : listeners) {
            listener.onAdClicked(slotName, adsSource);
        }
    }

    public void notifyAdError(String slotName, String adsSource, String errorMessage) {
        for (AdEvents.AdEventListener listener : listeners) {
            listener.onAdError(slotName, adsSource, errorMessage);
        }
    }
}
