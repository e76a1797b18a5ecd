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

/**
 * Builder subclass whose overrides narrow return types, so a chain of calls keeps
 * GlideRequestBuilder and its TranscodeType without casts at the call site. Casting overrides rely
 * on the base method returning this builder or a copy of the same runtime class.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable
{
    /**
     * Package-private: only code in this package, such as GlideRequestManager.as, creates
     * builders.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The generic Y ties the value to its option's type, so a value of the wrong type does not
     * compile.
     */
    @Override
    public <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y value)
    {
        return (GlideRequestBuilder<TranscodeType>)super.set(option, value);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> signature(Key signature)
    {
        return (GlideRequestBuilder<TranscodeType>)super.signature(signature);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier )
    {
        return (GlideRequestBuilder<TranscodeType>)super.sizeMultiplier(sizeMultiplier);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> l0(boolean skip )
    {
        return (GlideRequestBuilder<TranscodeType>)super.l0(skip);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> X0(final RequestBuilder<TranscodeType> thumbnail)
    {
        // The base result is ignored and this builder is returned. transition, u0 and the Uri,
        // File, Object and String load overloads do the same, so they always hand back the
        // receiver. load(Integer) instead casts whatever the base call returns.
        super.X0(thumbnail);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> m0(final Transformation<Bitmap> transformation)
    {
        return (GlideRequestBuilder<TranscodeType>)super.m0(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> transition(final TransitionOptions<?, ? super TranscodeType> transitionOptions)
    {
        super.transition(transitionOptions);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> t0(boolean use )
    {
        return (GlideRequestBuilder<TranscodeType>)super.t0(use);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> u0(RequestListener<TranscodeType> targetListener )
    {
        super.u0(targetListener);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions)
    {
        // Merges the given options into this builder's options. The return keeps the typed builder
        // so the chain can continue.
        return (GlideRequestBuilder<TranscodeType>)super.apply(requestOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> c()
    {
        return (GlideRequestBuilder<TranscodeType>)super.c();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone()
    {
        // Object.clone keeps the runtime class, so the copy of a GlideRequestBuilder casts back
        // safely and carries its own options.
        return (GlideRequestBuilder<TranscodeType>)super.clone();
    }


    @Override
    public GlideRequestBuilder<TranscodeType> decode(Class<?> resourceClass)
    {
        return (GlideRequestBuilder<TranscodeType>)super.decode(resourceClass);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> f()
    {
        return (GlideRequestBuilder<TranscodeType>)super.f();
    }


    @Override
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy)
    {
        return (GlideRequestBuilder<TranscodeType>)super.diskCacheStrategy(strategy);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> h()
    {
        return (GlideRequestBuilder<TranscodeType>)super.h();
    }


    @Override
    public GlideRequestBuilder<TranscodeType> i()
    {
        return (GlideRequestBuilder<TranscodeType>)super.i();
    }


    @Override
    public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy )
    {
        return (GlideRequestBuilder<TranscodeType>)super.downsample(strategy);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> k(int resourceId)
    {
        return (GlideRequestBuilder<TranscodeType>)super.k(resourceId);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> l(Drawable drawable)
    {
        return (GlideRequestBuilder<TranscodeType>)super.l(drawable);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> format(DecodeFormat strategy)
    {
        return (GlideRequestBuilder<TranscodeType>)super.format(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> J0(RequestListener<TranscodeType> requestListener)
    {
        return (GlideRequestBuilder<TranscodeType>)super.J0(requestListener);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> load(final Uri uri)
    {
        super.load(uri);
        return this;
    }


    @Override
    public GlideRequestBuilder<TranscodeType> load(final File file)
    {
        super.load(file);
        return this;
    }


    @Override
    public GlideRequestBuilder<TranscodeType> load(final Integer resourceId)
    {
        return (GlideRequestBuilder<TranscodeType>)super.load(resourceId);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> load(final Object model)
    {
        super.load(model);
        return this;
    }


    @Override
    public GlideRequestBuilder<TranscodeType> load(final String string)
    {
        super.load(string);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> R(boolean isCacheable)
    {
        return (GlideRequestBuilder<TranscodeType>)super.R(isCacheable);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> T()
    {
        return (GlideRequestBuilder<TranscodeType>)super.T();
    }


    @Override
    public GlideRequestBuilder<TranscodeType> U()
    {
        return (GlideRequestBuilder<TranscodeType>)super.U();
    }


    @Override
    public GlideRequestBuilder<TranscodeType> V()
    {
        return (GlideRequestBuilder<TranscodeType>)super.V();
    }


    @Override
    public GlideRequestBuilder<TranscodeType> override(int width, int height)
    {
        // Width and height are target sizes in pixels.
        return (GlideRequestBuilder<TranscodeType>)super.override(width, height);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> Z(int priority)
    {
        return (GlideRequestBuilder<TranscodeType>)super.Z(priority);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> a0(final Drawable errorDrawable)
    {
        return (GlideRequestBuilder<TranscodeType>)super.a0(errorDrawable);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> priority(final Priority priority)
    {
        return (GlideRequestBuilder<TranscodeType>)super.priority(priority);
    }
}
