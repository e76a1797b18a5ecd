/*
 * A Glide RequestOptions subclass whose option setters are re-declared to return
 * GlideRequestOptions, so chained options keep this type; GlideRequestManager stores its default
 * options in this form. Each override calls the base and casts the result, except lock, which
 * calls the base and returns this. The casts hold when the base hands back this object or a copy
 * of the same class, which matters after clone and autoClone.
 */
package com.pf.common.glide.module;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable
{
    @Override
    public GlideRequestOptions clone()
    {
        // Setting options on the copy leaves this object as it was.
        return (GlideRequestOptions)super.clone();
    }


    @Override
    public GlideRequestOptions decode(final Class<?> resourceClass)
    {
        return (GlideRequestOptions)super.decode(resourceClass);
    }


    @Override
    public GlideRequestOptions disallowHardwareConfig()
    {
        return (GlideRequestOptions)super.disallowHardwareConfig();
    }


    /**
     * Chooses what is written to and read from the disk cache; for example, DiskCacheStrategy.NONE
     * skips disk caching for this request.
     */
    @Override
    public GlideRequestOptions diskCacheStrategy(final DiskCacheStrategy diskCacheStrategy)
    {
        return (GlideRequestOptions)super.diskCacheStrategy(diskCacheStrategy);
    }


    @Override
    public GlideRequestOptions dontAnimate()
    {
        return (GlideRequestOptions)super.dontAnimate();
    }


    @Override
    public GlideRequestOptions dontTransform()
    {
        return (GlideRequestOptions)super.dontTransform();
    }


    @Override
    public GlideRequestOptions downsample(final DownsampleStrategy downsampleStrategy)
    {
        return (GlideRequestOptions)super.downsample(downsampleStrategy);
    }


    /**
     * The int here is a drawable resource id used when the load fails.
     */
    @Override
    public GlideRequestOptions error(int resourceId)
    {
        return (GlideRequestOptions)super.error(resourceId);
    }


    @Override
    public GlideRequestOptions error(final Drawable drawable)
    {
        return (GlideRequestOptions)super.error(drawable);
    }


    @Override
    public GlideRequestOptions format(final DecodeFormat decodeFormat)
    {
        return (GlideRequestOptions)super.format(decodeFormat);
    }


    /**
     * Unlike the other overrides, the result of super.lock() is dropped and this object is returned,
     * so the caller always gets the receiver back.
     */
    @Override
    public GlideRequestOptions lock()
    {
        // Once options are locked, the base refuses further changes unless autoClone was called,
        // so set every option before this.
        super.lock();
        return this;
    }

    @Override
    public GlideRequestOptions onlyRetrieveFromCache(boolean isCacheable)
    {
        return (GlideRequestOptions)super.onlyRetrieveFromCache(isCacheable);
    }


    @Override
    public GlideRequestOptions optionalCenterCrop()
    {
        return (GlideRequestOptions)super.optionalCenterCrop();
    }


    @Override
    public GlideRequestOptions optionalCenterInside()
    {
        return (GlideRequestOptions)super.optionalCenterInside();
    }


    @Override
    public GlideRequestOptions optionalCircleCrop()
    {
        return (GlideRequestOptions)super.optionalCircleCrop();
    }


    @Override
    public GlideRequestOptions override(int width, int height)
    {
        return (GlideRequestOptions)super.override(width, height);
    }


    /**
     * Shown while the load is in progress; the Drawable overload below does the same with a ready
     * object.
     */
    @Override
    public GlideRequestOptions placeholder(int priority)
    {
        return (GlideRequestOptions)super.placeholder(priority);
    }


    @Override
    public GlideRequestOptions placeholder(final Drawable errorDrawable)
    {
        return (GlideRequestOptions)super.placeholder(errorDrawable);
    }


    @Override
    public GlideRequestOptions priority(final Priority priority)
    {
        return (GlideRequestOptions)super.priority(priority);
    }


    /**
     * A generic Option carries settings that have no setter here; the value must match the
     * option's type.
     */
    @Override
    public <Y> GlideRequestOptions set(final Option<Y> option, final Y value)
    {
        return (GlideRequestOptions)super.set(option, value);
    }


    @Override
    public GlideRequestOptions signature(final Key signature)
    {
        return (GlideRequestOptions)super.signature(signature);
    }


    @Override
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier )
    {
        return (GlideRequestOptions)super.sizeMultiplier(sizeMultiplier);
    }


    @Override
    public GlideRequestOptions skipMemoryCache(boolean skip )
    {
        return (GlideRequestOptions)super.skipMemoryCache(skip);
    }


    /**
     * Replaces a transformation set earlier, such as centerCrop, rather than adding to it.
     */
    @Override
    public GlideRequestOptions transform(final Transformation<Bitmap> transformation)
    {
        return (GlideRequestOptions)super.transform(transformation);
    }


    @Override
    public GlideRequestOptions useAnimationPool(boolean use )
    {
        return (GlideRequestOptions)super.useAnimationPool(use);
    }

    /**
     * Copies the options set in other onto this object; for example, this with centerCrop and
     * other with override(100, 100) ends up with both.
     */
    @Override
    public GlideRequestOptions apply(final BaseRequestOptions<?> other )
    {
        return (GlideRequestOptions)super.apply(other);
    }

    /**
     * After this, a change to a locked instance is made on a copy and that copy is returned, so
     * callers must keep using the returned object.
     */
    @Override
    public GlideRequestOptions autoClone()
    {
        return (GlideRequestOptions)super.autoClone();
    }

    @Override
    public GlideRequestOptions centerCrop()
    {
        return (GlideRequestOptions)super.centerCrop();
    }
}
