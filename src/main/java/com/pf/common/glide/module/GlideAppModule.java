/*
 * During component registration, Glide is told to store each view's request under the
 * ViewIds.GlideTagId key instead of the plain view tag, which leaves setTag free for other code.
 */
package com.pf.common.glide.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.LibraryGlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.pf.common.ids.ViewIds;

public class GlideAppModule extends LibraryGlideModule
{

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry)
    {
        // Register the view tag id used by Glide.
        ViewTarget.setTagId(ViewIds.GlideTagId);
    }
}
