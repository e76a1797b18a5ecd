package com.torletro.you.friends;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Local bitmap cache keyed by string.
 */
public class BitmapCache {

    /**
     * Entries are sized by byte count, so maxSize is a number of bytes, not a number of entries.
     */
    private LruCache<String, Bitmap> cache = null;
    private int maxSize = 0;

    /**
     * Constructor. Set fixed size of cache in bytes.
     *
     * @param size Max size of cache in bytes.
     */
    public BitmapCache(int size) {
        maxSize = size;
        ensureCache();
    }

    /**
     * Put a bitmap to cache. The bitmap will not be overwritten if the key exists.
     */
    public boolean putBitmap(String file, Bitmap bitmap) {
        // Returns false when nothing is stored. An existing entry is never replaced.
        if (cache == null || bitmap == null) {
            return false;
        }

        Bitmap cacheBitmap = getBitmap(file);
        if (cacheBitmap == null) {
            // LruCache rejects null keys, so a null file throws NullPointerException here.
            cache.put(file, bitmap);
            return true;
        }

        return false;
    }

    /**
     * Fetch a bitmap from cache. If the key doesn't exist, return null.
     */
    public Bitmap getBitmap(String file) {
        Bitmap cacheBitmap = null;

        if (cache != null && file != null) {
            cacheBitmap = cache.get(file);
        }

        return cacheBitmap;
    }

    public boolean ensureCache() {
        if (cache == null) {
            // LruCache throws IllegalArgumentException when maxSize is zero or less.
            cache = new LruCache<String, Bitmap> (maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            return true;
        }
        return false;
    }
}
