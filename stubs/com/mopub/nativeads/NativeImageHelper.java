/*
 * Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static; the tree's own ImpressionTracker duplicates an SDK
 * class, so the SDK is not linked). Ad networks are not rebuilt here: a MoPub request answers "no fill"; the view
 * helpers (visibility, impression timing, rendering of a static native ad) work as the SDK's do.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/** Image helpers of native ads, done with Glide. */
public class NativeImageHelper {

    public interface ImageListener {
        void onImagesCached();

        void onImagesFailedToCache(NativeErrorCode errorCode);
    }

    /**
     * Hands each address to Glide's preload (the download runs in Glide's own pool) and then reports the images as
     * cached on the main thread; an image that fails to download later shows empty.
     */
    public static void preCacheImages(Context context, List<String> imageUrls, final ImageListener imageListener) {
        for (String url : imageUrls) {
            if (!TextUtils.isEmpty(url)) {
                Glide.with(context.getApplicationContext()).load(url).preload();
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                imageListener.onImagesCached();
            }
        });
    }

    /** Shows the image at url in imageView; a null or empty url clears the view. */
    public static void loadImageView(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(null);
            return;
        }
        Glide.with(imageView).load(url).into(imageView);
    }
}
