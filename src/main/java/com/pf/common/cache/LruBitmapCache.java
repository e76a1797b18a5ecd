package com.pf.common.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

public class LruBitmapCache<K> extends SizedCache<K, Bitmap> {
    // maxSizeKb (kilobytes)
    public LruBitmapCache(final int maxSizeKb, final String appDataVariableCacheSizeKey) {
        super(maxSizeKb, appDataVariableCacheSizeKey);
    }

    /**
     * Returns the cached bitmap, evicting it first when it has been recycled.
     *
     * @see Bitmap#isRecycled()
     */
    public synchronized Bitmap getNonRecycled(final K key) {
        // A recycled bitmap is evicted and the key is looked up again, returning whatever remains
        // under it after the removal.
        Bitmap cachedBitmap = get(key);
        if (cachedBitmap != null) {
            if (cachedBitmap.isRecycled()) {
                remove(key);
                cachedBitmap = get(key);
            }
        }
        return cachedBitmap;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected int sizeOf(final K key, final Bitmap value) {
        return bitmapSizeKb(key, value);
    }

    /**
     * Returns the size of the Bitmap in memory in kilobytes, rounded up.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected int bitmapSizeKb(final K key,
            final Bitmap value) {
        final int byteCount;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat the full allocation is counted, which can exceed getByteCount when a
            // bitmap reuses a larger buffer.
            byteCount = value.getAllocationByteCount();
        }
        else {
            byteCount = value.getByteCount();
        }
        // Rounds up to whole kilobytes to match maxSizeKb: 1 byte gives 1, 1024 gives 1, 1025
        // gives 2.
        return ((byteCount + (1024 - 1)) / 1024);
    }
}
