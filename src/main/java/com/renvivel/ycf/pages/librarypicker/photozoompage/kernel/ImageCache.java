package com.renvivel.ycf.pages.librarypicker.photozoompage.kernel;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.LruCache;

import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Two-level bitmap cache for the image loaders: a memory LRU sized as a share of the heap, and an
 * optional disk cache (one compressed file per key, trimmed oldest-first to its size). One cache is
 * kept per activity in a retained headless fragment, so it survives configuration changes.
 */
public final class ImageCache {
    private static final String TAG = "ImageCache";
    private static final String FRAGMENT_TAG = "ImageCache";

    /**
     * Settings of a cache. The memory cache is sized from a share of the heap (setMemoryCacheRatio);
     * the disk cache lives in the app's cache folder under the given directory name.
     */
    public static class ImageCacheParams {
        public int memoryCacheSizeKb = 5 * 1024;
        public long diskCacheSize = 10L * 1024 * 1024;
        public File diskCacheDir;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        public int compressQuality = 100;
        public boolean useMemoryCache = true;
        public boolean useDiskCache = true;

        /**
         * A null directory name stores the disk cache under "images".
         */
        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName != null ? diskCacheDirectoryName : "images");
        }

        /**
         * Sizes the memory cache as this share (0.01 to 0.8) of the maximum heap.
         */
        public void setMemoryCacheRatio(float ratio) {
            if (ratio < 0.01f || ratio > 0.8f) {
                throw new IllegalArgumentException("setMemoryCacheRatio - ratio must be between 0.01 and 0.8 (inclusive)");
            }
            memoryCacheSizeKb = Math.round(ratio * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private final ImageCacheParams params;
    private final LruCache<String, Bitmap> memoryCache;
    private final Object diskLock = new Object();
    private boolean diskClosed;

    private ImageCache(ImageCacheParams params) {
        this.params = params;
        memoryCache = params.useMemoryCache ? new LruCache<String, Bitmap>(Math.max(1, params.memoryCacheSizeKb)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        } : null;
        diskClosed = !params.useDiskCache;
    }

    /**
     * Returns the activity's cache held by its retained fragment, creating both on first use.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        if (retainFragment.cache == null) {
            retainFragment.cache = new ImageCache(params);
        }
        return retainFragment.cache;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache != null ? memoryCache.get(key) : null;
    }

    /**
     * Runs on a worker thread: reads the key's file when the disk cache is open.
     */
    public Bitmap getBitmapFromDiskCache(String key) {
        synchronized (diskLock) {
            if (diskClosed) {
                return null;
            }
            final File file = new File(params.diskCacheDir, hashKey(key));
            if (!file.isFile()) {
                return null;
            }
            file.setLastModified(System.currentTimeMillis());
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
    }

    /**
     * Puts the bitmap into the memory cache and, when open, writes it to the disk cache.
     */
    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        if (memoryCache != null && memoryCache.get(key) == null) {
            memoryCache.put(key, bitmap);
        }
        synchronized (diskLock) {
            if (diskClosed) {
                return;
            }
            final File file = new File(params.diskCacheDir, hashKey(key));
            if (file.exists()) {
                return;
            }
            if (!params.diskCacheDir.isDirectory() && !params.diskCacheDir.mkdirs()) {
                return;
            }
            OutputStream out = null;
            boolean written = false;
            try {
                out = new FileOutputStream(file);
                written = bitmap.compress(params.compressFormat, params.compressQuality, out);
            } catch (IOException e) {
                Log.e(TAG, "addBitmapToCache", e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                        written = false;
                    }
                }
                if (!written) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Empties the memory cache and deletes the disk cache's files.
     */
    public void clearCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
        synchronized (diskLock) {
            final File[] files = params.diskCacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Trims the disk cache to its size, deleting the least recently used files first.
     */
    public void flush() {
        synchronized (diskLock) {
            if (diskClosed) {
                return;
            }
            trimDiskCache();
        }
    }

    /**
     * Trims the disk cache and stops reading or writing it.
     */
    public void close() {
        synchronized (diskLock) {
            if (!diskClosed) {
                trimDiskCache();
                diskClosed = true;
            }
        }
    }

    private void trimDiskCache() {
        final File[] files = params.diskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > params.diskCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String hashKey(String key) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
            final StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * Headless fragment that keeps the cache across configuration changes.
     */
    public static final class RetainFragment extends Fragment {
        ImageCache cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
