package com.pf.common.cache;

import androidx.collection.LruCache;

/**
 * A least-recently-used cache bounded by the total size of its values (sizeOf, in the unit of maxSize) rather than
 * by their count. The name identifies the cache.
 */
public class SizedCache<K, V> extends LruCache<K, V> {

    private final String name;

    public SizedCache(int maxSize, String name) {
        super(maxSize);
        this.name = name;
    }

}
