/*
 * Supplies one image loader per Activity, backed by a memory-only cache, and decodes images from
 * app assets. It also offers a standalone asset decoder. getInstance looks the activity up in a
 * weak map and falls back to create, which attaches the cache only when the activity passes the
 * lifecycle guard. decodeImage replaces the base loader's decode step and treats the request data
 * as an asset path.
 */
package com.renvivel.ycf.kernelctrl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.renvivel.ycf.pages.librarypicker.photozoompage.kernel.BaseImageLoader;
import com.renvivel.ycf.pages.librarypicker.photozoompage.kernel.ImageCache;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.LifecycleGuards;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class ActivityImageLoader extends BaseImageLoader
{
    /**
     * Weak keys let an entry disappear once its activity is otherwise unreachable, so a finished
     * activity does not keep its loader alive through this map.
     */
    private static final Map<Activity, ActivityImageLoader> instances = new java.util.WeakHashMap<Activity, ActivityImageLoader>();

    private ActivityImageLoader(Activity activity)
    {
        super(activity);
    }

    public static ActivityImageLoader create(Activity activity)
    {
        ActivityImageLoader imageLoader = new ActivityImageLoader(activity);

        // If the activity fails the guard, the loader is still returned, but without any cache.
        // When the guard passes, disk caching is off and the memory cache ratio is 0.15.
        if (LifecycleGuards.activityCondition(activity).check()) {
            ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(activity, null);
            params.useDiskCache = false;
            params.setMemoryCacheRatio(0.15f);
            imageLoader.addImageCache(activity.getFragmentManager(), params);
        }

        return imageLoader;
    }

    public static ActivityImageLoader getInstance(Activity activity) {

        ObjectHelper.checkNotNull(activity);
        // A repeat call for the same activity returns the stored loader. A missing entry is
        // created and stored, so later calls reuse it.
        ActivityImageLoader imageLoader = instances.get(activity);

        if (imageLoader == null) {
            imageLoader = create(activity);
            instances.put(activity, imageLoader);
        }

        return imageLoader;

    }

    public static Bitmap decodeAsset(String asset)
    {
        Bitmap bitmap = null;
        InputStream stream = null;

        // Any Throwable, errors included, yields null instead of propagating. The stream is closed
        // in finally, and a failure to close it is ignored.
        try {
            stream = AssetUtils.openAssetStream(asset);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (Throwable t) {
            bitmap = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return bitmap;
    }

    public void loadAsset(String asset, ImageView imageView) {
        // false is passed through as the config object.
        display(asset, imageView, false);
    }

    @Override
    @Deprecated
    public void display(Object data, ImageView imageView, Object config) {
        super.display(data, imageView, config);
    }


    @Override
    public Bitmap decodeImage(Object data, boolean mutable)
    {
        // The mutable flag is ignored. String.valueOf turns null data into the text "null" instead
        // of throwing.
        return AssetUtils.loadAssetBitmap(String.valueOf(data));
    }
}
