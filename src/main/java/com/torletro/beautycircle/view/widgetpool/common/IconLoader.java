/*
 * A Runnable that CircleList.bindCircleIcon posts to an icon view to load a circle's icon URL.
 * When run, it returns without loading unless the view's context is an Activity that passes
 * LifecycleFilter's check. Otherwise it attaches an IconLoadListener and then starts the load.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Activity;
import android.content.Context;

import com.torletro.beautycircle.model.CircleBasic;
import com.pf.common.utility.LifecycleFilter;

import w.PfImageView;

final class IconLoader implements Runnable {
        final PfImageView view;
        final CircleBasic basic;

        IconLoader(PfImageView view, CircleBasic basic) {
            this.view = view;
            this.basic = basic;
        }

        @Override
        public void run() {
            Context context = view.getContext();
            if (!(context instanceof Activity) || !LifecycleFilter.forActivity((Activity)context).check()) {
                return;
            }
            view.setImageLoadingListener(new IconLoadListener(this));
            view.setImageURI(basic.iconUrl);
        }
    }
