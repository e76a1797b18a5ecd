/*
 * Maps keys to weakly held values, so entries can disappear once the values are otherwise
 * unreachable. Each WeakEntry is registered with one shared queue. Every get, put and remove first
 * drains that queue and drops the cleared entries, then dereferences the current or previous entry
 * through References.
 */
package com.pf.common.cache;

import com.pf.common.utility.References;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class ReferenceCache<K, V> {

    private final ConcurrentMap<K, WeakEntry<K, V>> map = new ConcurrentHashMap<>();
    private final ReferenceQueue<V> queue = new ReferenceQueue<>();

    private void expungeStaleEntries() {
        WeakEntry<K, V> entry;
        // The unchecked cast holds because only WeakEntry objects are registered with this queue.
        while ((entry = (WeakEntry<K, V>) queue.poll()) != null) {
            // only remove if it is the *exact* same WeakEntry in the map
            map.remove(entry.key, entry);
        }
    }

    public V get(K key) {
        expungeStaleEntries();
        return References.dereference(map.get(key));
    }

    public V put(K key, V value) {
        expungeStaleEntries();
        // The previous entry's value may already have been collected even though its entry was
        // still mapped.
        WeakReference<V> ref = map.put(key, new WeakEntry<>(key, value, queue));
        return References.dereference(ref);
    }

    public V remove(K key) {
        expungeStaleEntries();
        WeakReference<V> ref = map.remove(key);
        return References.dereference(ref);
    }

    private static class WeakEntry<K, V> extends WeakReference<V> {

        /**
         * The key is held strongly so a cleared entry can still locate its map slot when expunged.
         */
        final K key;

        WeakEntry(K key, V value, ReferenceQueue<? super V> q) {
            super(value, q);
            this.key = key;
        }

    }

}
