/*
 * Static helpers shared by the ad classes: an expiry test against AdConfig.expireSeconds, a Glide
 * image preload, and info logging under one fixed tag.
 */
package com.lanroRel;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;

public class AdUtils {

    /**
     * A zero timestamp means never set and is never expired. Otherwise the elapsed milliseconds
     * become whole seconds: loaded 3,600,000 ms ago gives 3600, which reaches the default 3600 and
     * counts as expired.
     */
    public static boolean isExpired(long initTime) {
        if (initTime == 0) return false;
        int expireSeconds = (int) (System.currentTimeMillis() - initTime) / 1000;
        return expireSeconds >= AdConfig.expireSeconds;
    }

    public static void loadImage(String url) {
        // Null or empty URLs are skipped.
        if (TextUtils.isEmpty(url)) return;
        // Preloads into Glide's disk cache of the source data and bypasses the memory cache, so a
        // later load of the same URL can be served from disk.
        Glide.with(AppContext.get())
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .skipMemoryCache(true))
                .preload();
    }

    public static void logMessage(String message) {
        Log.i("PFAdWrapper", message);
    }

}
