/*
 * Rotates through a fixed list of banners on an image view, changing the image, the label and
 * button colors, and the click target for each one. start shows the next banner and schedules the
 * following one 4000 ms later on the main looper. Each step reschedules itself only while the
 * activity passes the lifecycle check, and stop removes the pending step.
 */
package com.renvivel.ycf.widgetpool.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.beautycircle.Intents;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.clflurry.YCF_LauncherEvent;
import com.renvivel.ycf.clflurry.YCF_LiveCamEvent;
import com.pf.common.utility.Log;
import com.pf.common.utility.LifecycleGuards;

import java.util.Iterator;
import java.util.List;

import w.RoundedColorLayout;

public final class LauncherBannerCarousel {

    private static final class BannerItem {
        int imageRes;
        int textColor;
        int buttonColor;
        Uri targetUri;
    }

    /**
     * With this list empty, the cycling iterator has no next element, so start shows and schedules
     * nothing.
     */
    private static final List<BannerItem> banners = ImmutableList.of();

    private static final class BannerViews {

        private final TextView newLabel;
        private final TextView funStickerLabel;
        private final RoundedColorLayout tryButton;

        BannerViews(View root) {
            newLabel = root.findViewById(R.id.bannerNewTextView);
            funStickerLabel = root.findViewById(R.id.bannerFunStickerTextView);
            tryButton = root.findViewById(R.id.bannerTryButton);
        }

        void bind(BannerItem banner) {
            newLabel.setTextColor(banner.textColor);
            funStickerLabel.setTextColor(banner.textColor);
            tryButton.setColor(banner.buttonColor);
        }
    }

    private final Activity activity;
    private final ImageView bannerImage;
    private final BannerViews bannerViews;

    public LauncherBannerCarousel(Activity activity, ImageView imageView, View bannerViews) {
        this.activity = activity;
        this.bannerImage = imageView;
        this.bannerViews = new BannerViews(bannerViews);
    }

    private boolean isForeground() {
        return LifecycleGuards.activityCondition(activity).check();
    }

    /**
     * If the activity fails the check, the chain ends with nothing reposted, and only a new start
     * call resumes it.
     */
    private final Runnable advanceRunnable = new Runnable() {
        @Override
        public void run() {
            if (isForeground()) {
                showNextBanner();
            }
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cycles endlessly, returning to the first banner after the last.
     */
    private final Iterator<BannerItem> bannerIterator = Iterators.cycle(banners);

    private void showNextBanner() {
        if (bannerIterator.hasNext()) {
            final BannerItem banner = bannerIterator.next();
            try {
                final Drawable bannerImageDrawable = Globals.getInstance().getResources().getDrawable(banner.imageRes);
                bannerImage.setImageDrawable(bannerImageDrawable);
                // The listener captures this banner, so a click opens the banner that was bound,
                // after sending the launcher event and setting the live-cam source.
                bannerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new YCF_LauncherEvent(YCF_LauncherEvent.Operation.BANNER).send();

                        YCF_LiveCamEvent.setSource(YCF_LiveCamEvent.Source.LAUNCHER_BANNER);
                        Intents.openUri(activity, banner.targetUri, "", "");
                    }
                });
                bannerViews.bind(banner);
                // This is posted only after a successful bind, so a failure above leaves no next
                // step scheduled.
                handler.postDelayed(advanceRunnable, 4000);
            } catch (Throwable e) {
                // A failure is logged instead of thrown, and the carousel stops advancing until
                // start is called again.
                Log.e("LauncherBannerCarousel", "showNextBanner", e);
            }
        }
    }

    public void stop() {
        // Drops the pending step; the banner already shown stays visible.
        handler.removeCallbacks(advanceRunnable);
    }

    public void start() {
        showNextBanner();
    }
}
