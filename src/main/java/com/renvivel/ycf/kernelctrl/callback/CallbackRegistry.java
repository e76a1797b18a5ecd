/*
 * Tracks the one registered CallbackFragment through a WeakReference, so the registry never keeps
 * it alive. notifyCallbacks asks that fragment for its callbacks and refreshes each one still
 * reachable, and clear forgets the fragment.
 */
package com.renvivel.ycf.kernelctrl.callback;

import java.lang.ref.WeakReference;
import java.util.Collection;

public class CallbackRegistry {
    public WeakReference<CallbackFragment> reference = null;

    public WeakReference<CallbackFragment> getReference() {
        return reference;
    }

    /**
     * Replaces any earlier registration, so only the latest fragment is kept.
     */
    public void register(CallbackFragment frag) {
        if (reference != null) {
            reference = null;
        }
        reference = new WeakReference<CallbackFragment>(frag);
    }

    public void clear() {
        reference = null;
    }

    public void notifyCallbacks() {
        if (reference == null) {
            return;
        }
        CallbackFragment frag = reference.get();
        Collection<WeakReference<Refreshable>> list = frag.getCallbacks();
        if (list != null) {
            for (WeakReference<Refreshable> item : list) {
                // Entries whose Refreshable has been collected return null and are skipped.
                Refreshable refreshable = item.get();

                if (refreshable != null) {
                    refreshable.refresh();
                }
            }
        }
    }
}
