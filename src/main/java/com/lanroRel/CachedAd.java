/*
 * Process-wide store that keeps a loaded AdMobAd with its load time under a string cache key. An
 * owner parks an ad here with store and a later owner claims it with take. A key holds at most one
 * entry.
 */
package com.lanroRel;

import com.cyvodor.AdMobAd;

import java.util.HashMap;
import java.util.Map;

public class CachedAd {
    public long cachedAt;
    public AdMobAd adapter;

    /**
     * Static, so entries outlive the adapter that stored them until they are taken or replaced.
     */
    static private final Map<String, CachedAd> cache = new HashMap<>();

    public static CachedAd create() {
        return new CachedAd();
    }

    /**
     * Removes as it returns, so the caller becomes the only owner; it returns null when nothing is
     * stored under the key.
     */
    public static CachedAd take(String key) {
        return cache.remove(key);
    }

    public static boolean contains(String cacheKey) {
        return cache.containsKey(cacheKey);
    }


    public void store(String cacheKey) {
        // Putting a different object under a key that is in use releases the displaced ad's
        // adapter. Storing the same instance again leaves it alone.
        CachedAd previous = cache.put(cacheKey, this);
        if (previous != this) {
            release(previous);
        }
    }

    public boolean isExpired() {
        // A cachedAt of zero counts as not expired, per AdUtils.isExpired.
        return AdUtils.isExpired(cachedAt);
    }

    public static void release(CachedAd cachedAd) {
        if (cachedAd != null && cachedAd.adapter != null) {
            // Passes false to AdMobAd.release, the same flag used for pending ads.
            cachedAd.adapter.release(false);
        }
    }

    public CachedAd setCachedAt(long cachedAt) {
        this.cachedAt = cachedAt;
        return this;
    }

    public CachedAd setAdapter(AdMobAd adapter) {
        this.adapter = adapter;
        return this;
    }
}
