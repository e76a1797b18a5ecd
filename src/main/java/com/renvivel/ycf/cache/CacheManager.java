/*
 * Builds, once at class load, a fixed set of cache invalidators that all share one preference
 * store, where each entry is told apart by its key. It exposes three of them, plus an AdCache
 * facade over the native-ad one. Each invalidator gets a maximum age, and the native-ad one also
 * gets a version condition. clearAll clears the three that are held in allCaches.
 */
package com.renvivel.ycf.cache;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.widgetpool.about.BuildInfo;
import com.pf.common.cache.CacheInvalidator;
import com.pf.common.utility.NamedPreferences;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class CacheManager {
    @NonNull
    private static final NamedPreferences preferences = new NamedPreferences(Globals.getInstance(), "CacheUtils");
    public static final CacheInvalidator funStickerCache;
    public static final CacheInvalidator ycfIdTable;
    public static final CacheInvalidator nativeAdCache;
    @NonNull private static final List<CacheInvalidator> allCaches;

    /**
     * The ad settings answer of the server (GetAdsTask's response text), kept in nativeAdCache: it
     * expires with the native-ad max age and with a new app version.
     */
    public static final class AdCache {
        private AdCache() {
        }

        /** The stored answer; "" when none is stored. */
        public static String load() {
            return nativeAdCache.getStoredValue();
        }

        /** Stores the answer and starts its max age. */
        public static void save(String json) {
            nativeAdCache.setValue(json);
        }

        public static boolean isExpired() {
            return nativeAdCache.isExpired();
        }

        public static void clear() {
            nativeAdCache.clear();
        }
    }

    public static void clearAll() {
        for (CacheInvalidator c : allCaches) {
            c.clear();
        }
    }

    static {
        {
            CacheInvalidator.CacheInvalidatorBuilder builder = new CacheInvalidator.CacheInvalidatorBuilder(preferences, "FUN_STICKER_CACHE");
            // Each block makes its own builder over the same preferences, and the key string keeps
            // the entries apart.
            builder.addMaxAge(1L, TimeUnit.DAYS);
            funStickerCache = builder.build();
        }

        {
            CacheInvalidator.CacheInvalidatorBuilder builder = new CacheInvalidator.CacheInvalidatorBuilder(preferences, "YCF_ID_TABLE");
            builder.addMaxAge(7L, TimeUnit.DAYS);
            ycfIdTable = builder.build();
        }

        {
            CacheInvalidator.CacheInvalidatorBuilder builder = new CacheInvalidator.CacheInvalidatorBuilder(preferences, "NATIVE_AD");
            // The hour count comes from PreferenceHelper when it is positive, and is 24 otherwise:
            // a stored 6 gives 6 hours, while a stored 0 or -1 gives 24.
            builder.addMaxAge(PreferenceHelper.getNativeAdRequestExpiredTime() > 0 ? PreferenceHelper.getNativeAdRequestExpiredTime() : 24, TimeUnit.HOURS);
            builder.addVersionCondition(BuildInfo.getVersionName());
            nativeAdCache = builder.build();
        }

        {
            CacheInvalidator.CacheInvalidatorBuilder builder = new CacheInvalidator.CacheInvalidatorBuilder(preferences, "APP_WALL_IMAGE");
            builder.addMaxAge(1L, TimeUnit.DAYS);
            builder.build();
        }


        // clearAll walks exactly this list, so an invalidator field added above is cleared by it
        // only once it is also added here.
        allCaches = ImmutableList.of(funStickerCache, ycfIdTable, nativeAdCache);
    }
}
