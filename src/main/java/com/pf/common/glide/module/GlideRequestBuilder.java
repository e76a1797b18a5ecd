/*
 * Re-declares Glide's fluent RequestBuilder methods with GlideRequestBuilder as the return type,
 * so a chain such as load(url).centerCrop().override(w, h) keeps this type. Each override calls
 * the base method and casts its result; no option is stored or changed here. The casts hold when
 * the base returns this builder or a copy with the same runtime class. Builders are made by
 * GlideRequestManager.as, and the manager's asBitmap, asDrawable, asGif and asFile results are
 * cast on the same assumption.
 */
package com.pf.common.glide.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable
{
    /**
     * Package-private, so builders are created inside this package, as GlideRequestManager.as does
     * with the manager's glide and context.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The type parameter ties the value to the option, so an Option<Boolean> cannot be paired with
     * a String at compile time.
     */
    @Override
    public <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y value)
    {
        return (GlideRequestBuilder<TranscodeType>)super.set(option, value);
    }


    /**
     * The key becomes part of the cache key, so giving the same model a new signature misses
     * results cached under the old one.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> signature(Key signature)
    {
        return (GlideRequestBuilder<TranscodeType>)super.signature(signature);
    }


    /**
     * Scales the target size before decoding; for example, 0.5 with a 400 by 300 view asks for a
     * 200 by 150 image.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier )
    {
        return (GlideRequestBuilder<TranscodeType>)super.sizeMultiplier(sizeMultiplier);
    }


    /**
     * With true, the in-memory cache is neither read nor written for this request; the disk cache
     * is unaffected.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skip )
    {
        return (GlideRequestBuilder<TranscodeType>)super.skipMemoryCache(skip);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> thumbnail(final RequestBuilder<TranscodeType> thumbnail)
    {
        // The base result is cast and returned. transition, u0 and the Uri, File, Object,
        // String and Integer load overloads do the same, so they hand back whichever builder
        // the base call returns.
        return (GlideRequestBuilder<TranscodeType>)super.thumbnail(thumbnail);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> transform(final Transformation<Bitmap> transformation)
    {
        return (GlideRequestBuilder<TranscodeType>)super.transform(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> transition(final TransitionOptions<?, ? super TranscodeType> transitionOptions)
    {
        return (GlideRequestBuilder<TranscodeType>)super.transition(transitionOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean use )
    {
        return (GlideRequestBuilder<TranscodeType>)super.useAnimationPool(use);
    }

    /**
     * Appends targetListener to any listeners already set.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> targetListener )
    {
        return (GlideRequestBuilder<TranscodeType>)super.addListener(targetListener);
    }

    /**
     * Options set in requestOptions are merged onto this builder; options it leaves unset keep
     * their current values here.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions)
    {
        return (GlideRequestBuilder<TranscodeType>)super.apply(requestOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> centerCrop()
    {
        return (GlideRequestBuilder<TranscodeType>)super.centerCrop();
    }

    /**
     * A copy lets one shared builder be reused for several loads without one load's options
     * leaking into another.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> clone()
    {
        return (GlideRequestBuilder<TranscodeType>)super.clone();
    }


    @Override
    public GlideRequestBuilder<TranscodeType> decode(Class<?> resourceClass)
    {
        return (GlideRequestBuilder<TranscodeType>)super.decode(resourceClass);
    }


    /**
     * Keeps decoded bitmaps out of the hardware config, so code such as getPixel or Canvas drawing
     * can still read their pixels.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> disallowHardwareConfig()
    {
        return (GlideRequestBuilder<TranscodeType>)super.disallowHardwareConfig();
    }


    @Override
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy)
    {
        return (GlideRequestBuilder<TranscodeType>)super.diskCacheStrategy(strategy);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> dontAnimate()
    {
        return (GlideRequestBuilder<TranscodeType>)super.dontAnimate();
    }


    /**
     * Removes every transformation set so far, including one from centerCrop, so the image is
     * shown as decoded.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> dontTransform()
    {
        return (GlideRequestBuilder<TranscodeType>)super.dontTransform();
    }


    @Override
    public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy )
    {
        return (GlideRequestBuilder<TranscodeType>)super.downsample(strategy);
    }


    /**
     * The int is a drawable resource id shown when the load fails; the Drawable overload below
     * does the same with a ready object.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> error(int resourceId)
    {
        return (GlideRequestBuilder<TranscodeType>)super.error(resourceId);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> error(Drawable drawable)
    {
        return (GlideRequestBuilder<TranscodeType>)super.error(drawable);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> format(DecodeFormat strategy)
    {
        return (GlideRequestBuilder<TranscodeType>)super.format(strategy);
    }

    /**
     * Unlike addListener, this drops earlier listeners and keeps only requestListener.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener)
    {
        return (GlideRequestBuilder<TranscodeType>)super.listener(requestListener);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> load(final Uri uri)
    {
        return (GlideRequestBuilder<TranscodeType>)super.load(uri);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> load(final File file)
    {
        return (GlideRequestBuilder<TranscodeType>)super.load(file);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> load(final Integer resourceId)
    {
        return (GlideRequestBuilder<TranscodeType>)super.load(resourceId);
    }


    /**
     * Java picks the overload by static type, so a String held in an Object variable comes here
     * rather than to load(String).
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(final Object model)
    {
        return (GlideRequestBuilder<TranscodeType>)super.load(model);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> load(final String string)
    {
        return (GlideRequestBuilder<TranscodeType>)super.load(string);
    }

    /**
     * With true, a model found in neither the memory cache nor the disk cache makes the load fail
     * instead of fetching from its source.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean isCacheable)
    {
        return (GlideRequestBuilder<TranscodeType>)super.onlyRetrieveFromCache(isCacheable);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterCrop()
    {
        return (GlideRequestBuilder<TranscodeType>)super.optionalCenterCrop();
    }


    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterInside()
    {
        return (GlideRequestBuilder<TranscodeType>)super.optionalCenterInside();
    }


    @Override
    public GlideRequestBuilder<TranscodeType> optionalCircleCrop()
    {
        return (GlideRequestBuilder<TranscodeType>)super.optionalCircleCrop();
    }


    /**
     * Sets a fixed pixel size used instead of the target view's measured size; for example, 200,
     * 200 requests a 200 by 200 decode whatever the view measures.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> override(int width, int height)
    {
        return (GlideRequestBuilder<TranscodeType>)super.override(width, height);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> placeholder(int priority)
    {
        return (GlideRequestBuilder<TranscodeType>)super.placeholder(priority);
    }


    /**
     * The drawable goes to the base placeholder, so it is shown while the load runs.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> placeholder(final Drawable errorDrawable)
    {
        return (GlideRequestBuilder<TranscodeType>)super.placeholder(errorDrawable);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> priority(final Priority priority)
    {
        return (GlideRequestBuilder<TranscodeType>)super.priority(priority);
    }
}
