/*
 * Makes Glide's RequestManager produce GlideRequestBuilder instances. as builds them directly; the
 * asBitmap, asDrawable, asGif, asFile and load overrides cast what the base returns, which works
 * when the base builds through as. Default request options are stored as GlideRequestOptions, so
 * options read back from the manager keep that type.
 */
package com.pf.common.glide.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequestManager extends RequestManager
{
    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context)
    {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions)
    {
        // Both branches pass a GlideRequestOptions. A plain RequestOptions, say one with
        // centerCrop, is copied onto a fresh GlideRequestOptions through apply, and that new
        // object is what gets stored.
        if (requestOptions instanceof GlideRequestOptions)
            super.setRequestOptions(requestOptions);
        else
            super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass)
    {
        return new GlideRequestBuilder<ResourceType>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap()
    {
        return (GlideRequestBuilder<Bitmap>)super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable()
    {
        return (GlideRequestBuilder<Drawable>)super.asDrawable();
    }


    @Override
    public GlideRequestBuilder<GifDrawable> asGif()
    {
        return (GlideRequestBuilder<GifDrawable>)super.asGif();
    }


    @Override
    public GlideRequestBuilder<File> asFile()
    {
        return (GlideRequestBuilder<File>)super.asFile();
    }

    /**
     * These load overloads return Drawable builders, because loading without a preceding as call
     * yields a Drawable result.
     */
    @Override
    public GlideRequestBuilder<Drawable> load(Uri uri)
    {
        return (GlideRequestBuilder<Drawable>)super.load(uri);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(File file)
    {
        return (GlideRequestBuilder<Drawable>)super.load(file);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(Integer resourceId)
    {
        return (GlideRequestBuilder<Drawable>)super.load(resourceId);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String string)
    {
        return (GlideRequestBuilder<Drawable>)super.load(string);
    }
}
