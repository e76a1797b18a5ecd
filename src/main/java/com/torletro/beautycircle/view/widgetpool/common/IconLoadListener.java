/*
 * Handles the result of a circle icon load started by IconLoader. On failure it detaches itself
 * from the view, clears the circle's iconUrl, caches a drawn avatar in iconBmp and shows it.
 * Because iconUrl is now null, later calls to CircleList.bindCircleIcon reuse the cached avatar
 * instead of retrying the URL. In developer mode the avatar shows "!" rather than the circle's
 * initial.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.pf.common.android.DeveloperMode;
import com.pf.common.utility.Log;

import w.PfImageView;

class IconLoadListener implements PfImageView.BitmapLoadingListener {
        final IconLoader iconLoader;

        IconLoadListener(IconLoader iconLoader) {
            this.iconLoader = iconLoader;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            iconLoader.view.setImageLoadingListener(null);
            iconLoader.basic.iconUrl = null;
            if (DeveloperMode.isDeveloperMode()) {
                Log.e(iconLoader.basic.iconUrl);
                iconLoader.basic.iconBmp = CircleList.createAvatarBitmap("!");
            } else {
                iconLoader.basic.iconBmp = CircleList.createAvatarBitmap(iconLoader.basic.circleName);
            }
            iconLoader.view.setImageBitmap(iconLoader.basic.iconBmp);
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    }
