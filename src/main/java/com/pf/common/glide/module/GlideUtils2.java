package com.pf.common.glide.module;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideUtils2
{
    /**
     * Throws ClassCastException if Glide.with(context) yields any other RequestManager type.
     */
    public static GlideRequestManager getRequestManager(final Context context)
    {
        return (GlideRequestManager)Glide.with(context);
    }
}
