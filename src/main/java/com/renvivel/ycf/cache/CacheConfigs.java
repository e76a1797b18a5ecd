/*
 * Declares four expiring preference caches that share one KernelController preferences file, each
 * under its own key and with its own maximum age. Three of them are grouped so that clearAll() can
 * clear them in one pass. The native ad cache is also given the app's version name. Its age is
 * read from a preference only once, when this class loads.
 */
package com.renvivel.ycf.cache;

import com.google.common.collect.ImmutableList;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.widgetpool.about.BuildInfo;
import com.pf.common.cache.ExpiringPreference;
import com.pf.common.utility.KernelController;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Expiring caches of the app. clearAll() clears all of them except the app wall image cache.
 */
public final class CacheConfigs
{
    /**
     * Shared preferences file of every cache below; it is created when this class first loads.
     */
    private static final KernelController cachePreferences = new KernelController(Globals.getInstance(), "CacheUtils");

    public static final ExpiringPreference stickerCache = new ExpiringPreference.Builder(cachePreferences, "FUN_STICKER_CACHE")
            .setMaxAge(1, TimeUnit.DAYS)
            .build();

    public static final ExpiringPreference idTableCache = new ExpiringPreference.Builder(cachePreferences, "YCF_ID_TABLE")
            .setMaxAge(7, TimeUnit.DAYS)
            .build();

    /**
     * The stored native ad expiry is used in hours when it is positive, and zero or a negative
     * value falls back to 24. For example, a stored 6 gives 6 hours and a stored 0 gives 24.
     */
    public static final ExpiringPreference nativeAdCache = new ExpiringPreference.Builder(cachePreferences, "NATIVE_AD")
            .setMaxAge(PreferenceHelper.getNativeAdRequestExpiredTime() > 0 ? PreferenceHelper.getNativeAdRequestExpiredTime() : 24, TimeUnit.HOURS)
            .setVersion(BuildInfo.getVersionName())
            .build();

    public static final ExpiringPreference appWallImageCache = new ExpiringPreference.Builder(cachePreferences, "APP_WALL_IMAGE")
            .setMaxAge(1, TimeUnit.DAYS)
            .build();

    /**
     * A cache added above is cleared by clearAll() only if it is also listed here.
     */
    private static final List<ExpiringPreference> allCaches = ImmutableList.of(
            stickerCache,
            idTableCache,
            nativeAdCache);

    public static void clearAll()
    {
        // Caches are cleared in list order: sticker, then id table, then native ad.
        for (ExpiringPreference cache : allCaches)
        {
            cache.clear();
        }
    }
}
