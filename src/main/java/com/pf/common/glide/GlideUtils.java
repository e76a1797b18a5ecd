/*
 * Provides static helpers that run Glide requests to get an image as a decoded bitmap, a cached
 * file or a shareable URI, and that warm the cache without waiting. The bitmap, file and URI
 * helpers call submit().get(), so they block the calling thread until Glide finishes. Each of them
 * returns null for a null context or empty URL, and also returns null after logging an
 * interruption, a failed load or any other exception. preload and cacheInBackground return at
 * once. cacheInBackground hands Glide a CacheFile, so a local file is stored under the URL's
 * identity.
 */
package com.pf.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pf.common.AppContext;
import com.pf.common.android.StorageDirs;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.StringUtils2;
import com.pf.common.utility.UriUtils;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;

public class GlideUtils {

    /**
     * Passes null for both sizes, so the bitmap is bounded by the screen dimensions.
     */
    public static Bitmap loadBitmap(Context context, String url, boolean optimizedSize) {
        return loadBitmapSized(context, url, optimizedSize, null, null);
    }

    public static Bitmap loadBitmapSized(Context context, String url, boolean optimizedSize, Integer width, Integer height) {
        if (context == null || TextUtils.isEmpty(url)) return null;

        // skip network URLs that are not valid web URLs
        if (URLUtil.isNetworkUrl(url) && !Patterns.WEB_URL.matcher(url).matches()) return null;

        try {
            // With optimizedSize the screen-sized result is not written to disk; otherwise the
            // decoded, resized resource is cached on disk for reuse.
            DiskCacheStrategy diskCacheStrategy = optimizedSize ? DiskCacheStrategy.NONE : DiskCacheStrategy.RESOURCE;
            // Forcing a software ARGB_8888 bitmap keeps its pixels readable. CENTER_INSIDE fits
            // the image inside the box without upscaling. For example, a 4000x3000 image in a
            // 1080x1920 box scales by min(0.27, 0.64), which gives about 1080x810.
            RequestOptions options = new RequestOptions().diskCacheStrategy(diskCacheStrategy).disallowHardwareConfig().format(DecodeFormat.PREFER_ARGB_8888).override(
                    (null != width) ? width : ResUtils.getScreenWidth(),
                    (null != height) ? height : ResUtils.getScreenHeight()).downsample(DownsampleStrategy.CENTER_INSIDE);
            // Blocks until Glide delivers the bitmap or throws.
            return Glide.with(context).asBitmap().load(url).apply(options).submit().get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared, so callers further up can still see
            // it.
            Thread.currentThread().interrupt();
            Log.e("PfImageView", "InterruptedException", e);
        } catch (ExecutionException e) {
            Log.e("PfImageView", "ExecutionException", e);
        } catch (Exception e) {
            Log.logException("PfImageView", e);
        }
        return null;
    }

    public static File loadFile(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) return null;
        try {
            // Only an existing cache entry is returned. If the URL was never cached, the load
            // fails, get() throws ExecutionException and the method returns null.
            RequestOptions options = new RequestOptions().onlyRetrieveFromCache(true);
            return Glide.with(context).asFile().load(url).apply(options).submit().get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.e("PfImageView", "InterruptedException", e);
        } catch (ExecutionException e) {
            Log.e("PfImageView", "ExecutionException", e);
        } catch (Exception e) {
            Log.logException("PfImageView", e);
        }
        return null;
    }

    public static Uri saveBitmapToUri(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) return null;
        try {
            // Blocks until Glide has the source file, downloading it if it is not cached.
            File file = Glide.with(context).asFile().load(url).submit().get();

            // Without scoped storage, the raw file URI of Glide's file is enough for callers.
            if (!StorageDirs.isScopedStorage()) {
                return Uri.fromFile(file);
            } else {
                // With scoped storage, the file is turned into a content URI. The image is then
                // decoded again and written to that URI as JPEG at quality 100.
                final Uri destUri = UriUtils.toContentUri(Uri.fromFile(file));
                Bitmap bitmap = Glide.with(context).asBitmap().load(url).submit().get();

                try (OutputStream os = context.getContentResolver().openOutputStream(destUri)) {
                    // A failed compression gives null rather than a URI with partial content.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) return null;
                } catch (Exception e) {
                    Log.logException("PfImageView", e);
                    return null;
                }
                return destUri;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.e("PfImageView", "InterruptedException", e);
        } catch (ExecutionException e) {
            Log.e("PfImageView", "ExecutionException", e);
        } catch (Exception e) {
            Log.logException("PfImageView", e);
        }
        return null;
    }

    public static void preload(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) return;

        // DATA keeps the original downloaded bytes on disk, and LOW priority lets other loads go
        // first. The decoded result is not used here, because the future from submit() is
        // discarded.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override(ResUtils.getScreenWidth(), 1)
                .priority(Priority.LOW);
        Glide.with(context).load(url).apply(options).submit();
    }

    public static void cacheInBackground(Context context, String url, String path) {
        // Both a URL and a destination path are required, or nothing is scheduled.
        if (context == null || StringUtils2.isEmpty(url) || StringUtils2.isEmpty(path)) return;

        AppContext.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on AppContext's executor. It loads the file at path but keys the request by
                // the URL, through CacheFile.
                Glide.with(context).load(new CacheFile(path, url)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)).preload();
            }
        });
    }

    /**
     * A file with a special "equals" implementation that returns true if compared to the original
     * url
     */
    private static class CacheFile extends File {
        /**
         * The identity used by equals, hashCode and toString, in place of the file path.
         */
        private final String mUrl;

        CacheFile(String path, String url) {
            super(path);
            mUrl = url;
        }

        @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
        @Override
        public boolean equals(Object other) {
            if (other instanceof CacheFile) {
                return mUrl.equals(((CacheFile)other).mUrl);
            } else {
                // Comparing with the URL string itself yields true.
                return mUrl.equals(other);
            }
        }

        @Override
        public int hashCode() {
            return  mUrl.hashCode();
        }

        @Override
        public String toString() {
            // Returns the URL rather than the path, so anything built from the string form sees
            // the URL.
            return mUrl;
        }
    }
}
