/*
 * Sets up Glide's disk cache as an LRU cache of at most 100 * 1024 * 1024 = 104,857,600 bytes,
 * stored in the image_manager_disk_cache folder of the app cache directory. applyOptions builds
 * one forwarding cache and keeps it in a field. It then installs a factory that returns that same
 * instance on every build.
 */
package com.pf.common.glide.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;

public class CustomDiskCacheGlideModule extends AppGlideModule {

    /**
     * Assigned only in applyOptions. The factory reads this field when build runs, so build
     * returns whatever applyOptions stored last.
     */
    private DiskCache diskCacheFactory;

    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {

        diskCacheFactory = new DiskCache() {

            // Created with the wrapper, once per applyOptions call; put, get, delete and clear all
            // forward to it unchanged.
            private DiskCache _cache = DiskLruCacheWrapper.create(new File(context.getCacheDir(), "image_manager_disk_cache"), 100 * 1024 * 1024);

            @Override
            public void put(Key key, DiskCache.Writer writer) {
                _cache.put(key, writer);
            }

            @Override
            public File get(Key key) {
                return _cache.get(key);
            }

            @Override
            public void delete(Key key) {
                _cache.delete(key);
            }

            @Override
            public void clear() {
                _cache.clear();
            }
        };

        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                return diskCacheFactory;
            }
        });
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
