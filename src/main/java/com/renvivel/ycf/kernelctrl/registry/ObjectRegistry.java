package com.renvivel.ycf.kernelctrl.registry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The objects (viewers) shown now, in the order they registered; held weakly, so an object that
 * is gone drops out by itself.
 */
public class ObjectRegistry {
    private final List<WeakReference<RegisteredObject>> objects = new ArrayList<>();

    public synchronized void register(RegisteredObject object) {
        if (object == null || contains(object)) {
            return;
        }
        objects.add(new WeakReference<>(object));
    }

    public synchronized void unregister(RegisteredObject object) {
        for (Iterator<WeakReference<RegisteredObject>> it = objects.iterator(); it.hasNext(); ) {
            final RegisteredObject o = it.next().get();
            if (o == null || o == object) {
                it.remove();
            }
        }
    }

    private boolean contains(RegisteredObject object) {
        for (WeakReference<RegisteredObject> r : objects) {
            if (r.get() == object) {
                return true;
            }
        }
        return false;
    }

    /** A snapshot of the registered objects (weak references; some may be gone); null when none. */
    public synchronized Collection<WeakReference<RegisteredObject>> getObjects() {
        return objects.isEmpty() ? null : new ArrayList<>(objects);
    }
}
