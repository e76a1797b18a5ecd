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

/**
 * Options subclass whose overrides only narrow return types, so chained calls keep the
 * GlideRequestOptions type. Every cast relies on the base method returning this object or a copy
 * of the same runtime class.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable
{
    @Override
    public GlideRequestOptions clone()
    {
        // Object.clone keeps the runtime class, so the copy can be cast back to this type.
        return (GlideRequestOptions)super.clone();
    }


    @Override
    public GlideRequestOptions decode(final Class<?> resourceClass)
    {
        return (GlideRequestOptions)super.decode(resourceClass);
    }


    @Override
    public GlideRequestOptions f()
    {
        return (GlideRequestOptions)super.f();
    }


    @Override
    public GlideRequestOptions diskCacheStrategy(final DiskCacheStrategy diskCacheStrategy)
    {
        return (GlideRequestOptions)super.diskCacheStrategy(diskCacheStrategy);
    }


    @Override
    public GlideRequestOptions h()
    {
        return (GlideRequestOptions)super.h();
    }


    @Override
    public GlideRequestOptions i()
    {
        return (GlideRequestOptions)super.i();
    }


    @Override
    public GlideRequestOptions downsample(final DownsampleStrategy downsampleStrategy)
    {
        return (GlideRequestOptions)super.downsample(downsampleStrategy);
    }


    @Override
    public GlideRequestOptions k(int resourceId)
    {
        return (GlideRequestOptions)super.k(resourceId);
    }


    @Override
    public GlideRequestOptions l(final Drawable drawable)
    {
        return (GlideRequestOptions)super.l(drawable);
    }


    @Override
    public GlideRequestOptions format(final DecodeFormat decodeFormat)
    {
        return (GlideRequestOptions)super.format(decodeFormat);
    }


    /**
     * Unlike the other overrides, the result of super.Q() is dropped and this object is returned,
     * so the caller always gets the receiver back.
     */
    @Override
    public GlideRequestOptions Q()
    {
        super.Q();
        return (GlideRequestOptions)this;
    }

    @Override
    public GlideRequestOptions R(boolean isCacheable)
    {
        return (GlideRequestOptions)super.R(isCacheable);
    }


    @Override
    public GlideRequestOptions T()
    {
        return (GlideRequestOptions)super.T();
    }


    @Override
    public GlideRequestOptions U()
    {
        return (GlideRequestOptions)super.U();
    }


    @Override
    public GlideRequestOptions V()
    {
        return (GlideRequestOptions)super.V();
    }


    /**
     * Width and height are target sizes in pixels.
     */
    @Override
    public GlideRequestOptions override(int width, int height)
    {
        return (GlideRequestOptions)super.override(width, height);
    }


    @Override
    public GlideRequestOptions Z(int priority)
    {
        return (GlideRequestOptions)super.Z(priority);
    }


    @Override
    public GlideRequestOptions a0(final Drawable errorDrawable)
    {
        return (GlideRequestOptions)super.a0(errorDrawable);
    }


    @Override
    public GlideRequestOptions priority(final Priority priority)
    {
        return (GlideRequestOptions)super.priority(priority);
    }


    /**
     * The generic Y ties the value to the type of its option, so mismatched pairs do not compile.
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
    public GlideRequestOptions l0(boolean skip )
    {
        return (GlideRequestOptions)super.l0(skip);
    }


    @Override
    public GlideRequestOptions m0(final Transformation<Bitmap> transformation)
    {
        return (GlideRequestOptions)super.m0(transformation);
    }


    @Override
    public GlideRequestOptions t0(boolean use )
    {
        return (GlideRequestOptions)super.t0(use);
    }

    /**
     * Merges the settings of other into these options. The result keeps this type so merging can
     * sit in a chain.
     */
    @Override
    public GlideRequestOptions apply(final BaseRequestOptions<?> other )
    {
        return (GlideRequestOptions)super.apply(other);
    }

    @Override
    public GlideRequestOptions b()
    {
        return (GlideRequestOptions)super.b();
    }

    @Override
    public GlideRequestOptions c()
    {
        return (GlideRequestOptions)super.c();
    }
}
