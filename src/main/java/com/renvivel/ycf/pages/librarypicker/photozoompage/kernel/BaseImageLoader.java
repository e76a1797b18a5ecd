/*
 * Loads images for ImageViews in the background. display first tries the cache's memory part on
 * the main thread. If that misses, it shows the loading image and records a LoadRequest for the
 * view in pending. It then submits the request to a shared pool of three threads. The request
 * reads the disk cache, then decodeImage, and stores the result. It posts back to the main thread,
 * where the bitmap is shown only if that request is still the view's pending one and was not
 * cancelled. Cache clearing, flushing and closing run on the same pool.
 */
package com.renvivel.ycf.pages.librarypicker.photozoompage.kernel;

import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.pf.common.concurrent.ThreadFactoryBuilder;
import com.pf.common.utility.Log;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads bitmaps into ImageViews off the main thread. A bitmap is looked up in the memory cache,
 * then in the disk cache, and only then made by the subclass's decodeImage; while it loads the
 * view shows the loading image. A view that is bound to other data before its load ends drops the
 * old result.
 */
public abstract class BaseImageLoader {
    private static final String TAG = "BaseImageLoader";
    private static final int FADE_IN_TIME = 200;
    /**
     * A single static pool serves every loader, so at most three loads or cache operations run at
     * once across all of them.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3,
            new ThreadFactoryBuilder().setCountedName("ImageLoader").build());

    private final Resources resources;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The load each view is waiting for; main thread only.
     */
    private final Map<ImageView, LoadRequest> pending = new WeakHashMap<>();
    /**
     * Stays null until addImageCache is called; until then every load skips both cache levels and
     * calls decodeImage.
     */
    private ImageCache imageCache;
    /**
     * When null, views show nothing while loading, and the fade starts from a transparent color.
     */
    private Bitmap loadingBitmap;
    private boolean fadeIn = true;
    private boolean cacheable = true;

    protected BaseImageLoader(Context context) {
        resources = context.getResources();
    }

    /**
     * Makes the bitmap for data on a worker thread; null when there is none.
     */
    protected abstract Bitmap decodeImage(Object data, boolean mutable);

    /**
     * Attaches the activity's cache (kept in a retained fragment of fragmentManager).
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
        imageCache = ImageCache.getInstance(fragmentManager, params);
    }

    public void setLoadingImage(Bitmap bitmap) {
        loadingBitmap = bitmap;
    }

    public void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(resources, resId);
    }

    public void setImageFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /**
     * With false, loaded bitmaps are not put into the cache (lookups still use it).
     */
    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public void loadImage(Object data, ImageView imageView) {
        display(data, imageView, null);
    }

    /**
     * Shows the bitmap of data in imageView. config Boolean.TRUE asks decodeImage for a mutable
     * bitmap.
     */
    public void display(Object data, ImageView imageView, Object config) {
        if (data == null || imageView == null) {
            return;
        }
        // The cache key is the data's string form, so two data objects that print the same share
        // one cache entry.
        final String key = String.valueOf(data);
        final Bitmap cached = imageCache != null ? imageCache.getBitmapFromMemCache(key) : null;
        final LoadRequest previous = pending.get(imageView);
        if (previous != null) {
            // The view is already waiting for this key and nothing is in memory, so the running
            // load is kept instead of being started again.
            if (cached == null && previous.key.equals(key)) {
                return;
            }
            // Otherwise the old load is cancelled and unregistered, so its late result cannot
            // overwrite what this call shows.
            previous.cancel();
            pending.remove(imageView);
        }
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The loading image appears at once and is replaced when the request's result is posted
        // back.
        imageView.setImageBitmap(loadingBitmap);
        final LoadRequest request = new LoadRequest(data, key, imageView, Boolean.TRUE.equals(config));
        pending.put(imageView, request);
        // The future is stored after submission so that cancel() can also stop the request before
        // a worker picks it up.
        request.future = EXECUTOR.submit(request);
    }

    public void clearCache() {
        if (imageCache != null) {
            // Copies the cache into a local before queueing the work, so the queued operation acts
            // on the cache attached at call time.
            final ImageCache cache = imageCache;
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    cache.clearCache();
                }
            });
        }
    }

    public void flushCache() {
        if (imageCache != null) {
            final ImageCache cache = imageCache;
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    cache.flush();
                }
            });
        }
    }

    /**
     * Trims and closes the cache's disk part; the memory part stays in use.
     */
    public void closeCache() {
        if (imageCache != null) {
            final ImageCache cache = imageCache;
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    cache.close();
                }
            });
        }
    }

    private void setImage(ImageView imageView, Bitmap bitmap) {
        if (fadeIn) {
            // Fades from the loading image, or from a transparent color (0) when there is none, to
            // the new bitmap over FADE_IN_TIME ms.
            final Drawable start = loadingBitmap != null ? new BitmapDrawable(resources, loadingBitmap) : new ColorDrawable(0);
            final TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{start, new BitmapDrawable(resources, bitmap)});
            imageView.setImageDrawable(drawable);
            drawable.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private final class LoadRequest implements Runnable {
        final Object data;
        final String key;
        final ImageView imageView;
        final boolean mutable;
        /**
         * Set on the main thread and read by the worker and by the posted callback, hence
         * volatile.
         */
        volatile boolean cancelled;
        Future<?> future;

        LoadRequest(Object data, String key, ImageView imageView, boolean mutable) {
            this.data = data;
            this.key = key;
            this.imageView = imageView;
            this.mutable = mutable;
        }

        void cancel() {
            cancelled = true;
            if (future != null) {
                // Does not interrupt a decode already running; the cancelled checks in run() stop
                // later steps, and the posted callback drops the result.
                future.cancel(false);
            }
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            // Reads the field once so the whole request works with one cache even if addImageCache
            // runs meanwhile.
            final ImageCache cache = imageCache;
            try {
                if (cache != null && !cancelled) {
                    bitmap = cache.getBitmapFromDiskCache(key);
                }
                if (bitmap == null && !cancelled) {
                    bitmap = decodeImage(data, mutable);
                    // With cacheable false, a decoded bitmap is shown but never stored, so the
                    // same key is decoded again next time.
                    if (bitmap != null && cache != null && cacheable) {
                        cache.addBitmapToCache(key, bitmap);
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "load " + key, t);
            }
            final Bitmap result = bitmap;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the request still registered for the view may touch it; a later display
                    // call has replaced or removed this one.
                    if (pending.get(imageView) != LoadRequest.this) {
                        return;
                    }
                    pending.remove(imageView);
                    if (!cancelled && result != null) {
                        setImage(imageView, result);
                    }
                }
            });
        }
    }
}
