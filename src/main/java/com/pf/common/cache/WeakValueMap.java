/*
 * Maps keys to weakly held values, so an entry disappears once its value is garbage collected;
 * each get, put and remove first drains the reference queue and drops entries whose values were
 * collected.
 */
package com.pf.common.cache;

import com.pf.common.utility.References;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class WeakValueMap<K, V> {
    private final ConcurrentMap<K, WeakEntry<K, V>> map = new ConcurrentHashMap<>();
    private final ReferenceQueue<V> queue = new ReferenceQueue<>();

    public V get(K key) {
        purgeQueue();
        return References.dereference(map.get(key));
    }

    public V put(K key, V value) {
        purgeQueue();
        return References.dereference(map.put(key, new WeakEntry<K, V>(key, value, queue)));
    }

    public V remove(K key) {
        purgeQueue();
        return References.dereference(map.remove(key));
    }

    private void purgeQueue() {
        WeakEntry<K, V> entry;
        while ((entry = (WeakEntry<K, V>) queue.poll()) != null) {
            // The two-argument remove deletes the key only while it still maps to this collected
            // entry, so a newer value put under the same key survives.
            map.remove(entry.key, entry);
        }
    }

    private static class WeakEntry<K, V> extends WeakReference<V> {
        final K key;

        WeakEntry(K key, V referent, ReferenceQueue<? super V> queue) {
            super(referent, queue);
            this.key = key;
        }
    }
}
