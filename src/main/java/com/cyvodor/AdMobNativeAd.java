/*
 * Loads an AdMob native ad and binds it into an inflated layout. loadAd builds an AdLoader that
 * always asks for app-install ads, and also asks for content ads when the placement uses no media
 * view. Whichever ad arrives goes to the base class through setInstallAd or setContentAd, which
 * fill nativeAd, assets and the installAd flag. getAdView then calls renderAd, which reads those
 * fields to pick the install or content container in the layout, register its child views and fill
 * them with the assets. Load failures and ad opens travel through adListener to the base class's
 * notify methods.
 */
package com.cyvodor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.AdPlacement;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

/**
 * Implements both load listeners itself, so the loader's callbacks land on the same object that
 * later renders the ad.
 */
public class AdMobNativeAd extends BaseNativeAd2 implements NativeAppInstallAd.OnAppInstallAdLoadedListener, NativeContentAd.OnContentAdLoadedListener {

    public AdMobNativeAd(final AdPlacement config) {
        super(config);
    }


    public void loadAd(final Context appContext) {

        // Video in loaded ads starts muted; no other native option is changed.
        final NativeAdOptions options = new NativeAdOptions.Builder()

                .setVideoOptions( new VideoOptions.Builder()

                        .setStartMuted(true)

                        .build())

                .build();


        // adListener receives failures and opens, while this object receives the loaded ad itself.
        final AdLoader.Builder builder = new AdLoader.Builder(appContext, config.adUnitId)

                .withNativeAdOptions(options)

                .withAdListener(adListener)

                .forAppInstallAd((NativeAppInstallAd.OnAppInstallAdLoadedListener) this);

        // Content ads are requested only when no media view is used, because the content branch of
        // renderAd looks up an image view but never a media view.
        if (!config.useMediaView) {

            builder.forContentAd((NativeContentAd.OnContentAdLoadedListener) this);
        }


        // The request has no targeting, and the result arrives later through the callbacks below,
        // so isLoaded stays false until one of them runs.
        builder.build().loadAd(new AdRequest.Builder().build());
    }


    /**
     * Returns null when nothing is loaded or rootView is null, and then reports no impression.
     * Every non-null return counts as an impression, so rebinding the same ad to a recycled view
     * reports it again.
     */
    public View getAdView(final ViewGroup rootView, final View reusedView) {

        final View adView = renderAd(config, rootView, reusedView, this.nativeAd);

        if (adView != null) {

            notifyImpression();
        }

        return adView;
    }


    /**
     * Only hiding the view destroys the ad, and showing it again does nothing here. The cast
     * follows installAd, which is set by whichever load callback ran last.
     */
    public void onVisibilityChanged(final boolean visible) {

        if (this.nativeAd != null && !visible) {

            if (this.installAd) {
                ((NativeAppInstallAd) this.nativeAd).destroy();
            }

            else {
                ((NativeContentAd) this.nativeAd).destroy();
            }
        }
    }


    public boolean isLoaded() {
        return this.loaded;
    }



    /**
     * Created together with the object, so it already exists when loadAd passes it to the builder.
     */
    private AdListener adListener = new AdListener() {

        @Override
        public void onAdFailedToLoad(final int errorCode) {
            // Only code 3 is flagged as no-fill. Every code is passed on as its decimal text.
            notifyFailed(errorCode == AdRequest.ERROR_CODE_NO_FILL, String.valueOf(errorCode));
        }

        // Opening the ad is forwarded unchanged to the base class listener.
        @Override
        public void onAdOpened() {
            notifyOpened();
        }

    };

    /**
     * Both load callbacks pass config.hasBackground; when it is true, the base class leaves the
     * call-to-action text unset.
     */
    @Override
    public void onAppInstallAdLoaded(final NativeAppInstallAd appInstallAd) {
        setInstallAd(appInstallAd, config.hasBackground);
    }

    @Override
    public void onContentAdLoaded(NativeContentAd contentAd) {
        setContentAd(contentAd, config.hasBackground);
    }


    /**
     * Builds or reuses the ad layout and binds the loaded ad to it. The layout must contain both
     * an app-install container and a content container under the ids in options. The container
     * that matches installAd is filled and shown, and the other is hidden.
     */
    private View renderAd(final AdPlacement appPlacementInfo,
                          final ViewGroup rootView,
                          View reusedView,
                          final NativeAd ad) {

        // options comes from the placement's viewIds in the base constructor; if it, the ad or
        // rootView is null, the method returns null.
        if (ad != null && rootView != null && options != null) {

            if (reusedView == null) {

                reusedView = LayoutInflater.from(rootView.getContext()) .inflate(appPlacementInfo.layout.resourceId, rootView, false);
            }

            NativeAppInstallAdView appInstallView =
                    (NativeAppInstallAdView) reusedView.findViewById(this.options.appInstallAdViewId);

            NativeContentAdView contentView =
                    (NativeContentAdView) reusedView.findViewById(this.options.contentAdViewId);

            // A recycled view that lacks either container is dropped and a fresh layout is
            // inflated, so views from a different layout are never bound.
            if (appInstallView == null || contentView == null) {

                reusedView = LayoutInflater.from(rootView.getContext()).inflate(appPlacementInfo.layout.resourceId, rootView, false);

                // re-assign the app install ad view and the content ad view
                appInstallView = (NativeAppInstallAdView) reusedView.findViewById(this.options.appInstallAdViewId);
                contentView = (NativeContentAdView) reusedView.findViewById(this.options.contentAdViewId);
            }


            // Each of these stays null for a view the layout lacks, and every later step skips a
            // null view.
            MediaView mediaView = null;

            ImageView imageView = null;
            ImageView iconView = null;
            TextView headlineView = null;
            TextView bodyView = null;
            TextView ctaView = null;
            View bg = null;

            if (this.installAd) {

                if (appInstallView != null) {

                    // With a media view the image view is never looked up, so both the image asset
                    // and the image click forwarding below are skipped.
                    if (config.useMediaView) {

                        mediaView = (MediaView) appInstallView.findViewById(options.mediaViewId);
                    }
                    else {
                        imageView = (ImageView) appInstallView.findViewById(this.options.imageId);
                    }

                    iconView = (ImageView) appInstallView.findViewById(this.options.iconId);

                    headlineView = (TextView) appInstallView.findViewById(this.options.headlineId);

                    bodyView = (TextView) appInstallView.findViewById(this.options.bodyId);

                    ctaView = (TextView) appInstallView.findViewById(this.options.callToActionId);

                    bg = appInstallView.findViewById(this.options.backgroundId); // background, nullable


                    appInstallView.setVisibility(View.VISIBLE);

                    if (imageView != null) {
                        appInstallView.setImageView(imageView);
                    }

                    if (iconView != null) {
                        appInstallView.setIconView(iconView);
                    }

                    if (headlineView  != null) {
                        appInstallView.setHeadlineView(headlineView);
                    }

                    if (bodyView != null) {
                        appInstallView.setBodyView(bodyView);
                    }

                    if (ctaView != null) {
                        appInstallView.setCallToActionView(ctaView);
                    }

                    // The background resource is applied only when the placement asks for a
                    // background; the view's visibility is set after the branch.
                    if (bg != null && appPlacementInfo.hasBackground) {
                        bg.setBackgroundResource(this.options.appInstallBackground);
                    }

                    if (mediaView != null) {
                        appInstallView.setMediaView(mediaView);
                    }

                    // Called after the asset views are registered, so the SDK knows which views
                    // belong to the ad.
                    appInstallView.setNativeAd(this.nativeAd);

                }

                // Hiding the other container stops a recycled layout from still showing the ad
                // type from an earlier bind.
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
            }
            else {


                if (contentView != null) {

                    imageView = (ImageView) contentView.findViewById(this.options.imageId);

                    iconView = (ImageView) contentView.findViewById(this.options.iconId);

                    headlineView = (TextView) contentView.findViewById(this.options.headlineId);

                    bodyView = (TextView) contentView.findViewById(this.options.bodyId);

                    ctaView = (TextView) contentView.findViewById(this.options.callToActionId);

                    bg = contentView.findViewById(this.options.backgroundId);


                    contentView.setVisibility(View.VISIBLE);

                    if (imageView != null) {
                        contentView.setImageView(imageView);
                    }

                    if (iconView != null) {
                        // For content ads the icon slot shows the advertiser logo, so it is
                        // registered as the logo view.
                        contentView.setLogoView(iconView);
                    }

                    if (headlineView  != null) {
                        contentView.setHeadlineView(headlineView);
                    }

                    if (bodyView != null) {
                        contentView.setBodyView(bodyView);
                    }

                    if (ctaView != null) {
                        contentView.setCallToActionView(ctaView);
                    }

                    if (bg != null && appPlacementInfo.hasBackground) {
                        bg.setBackgroundResource(this.options.contentBackground);
                    }

                    // set nativead object
                    contentView.setNativeAd(this.nativeAd);
                }


                if (appInstallView != null) {
                    appInstallView.setVisibility(View.GONE);
                }

            }


            // A missing image or icon clears the view to no drawable rather than leaving the one
            // from an earlier bind.
            if (imageView != null) {
                imageView.setImageDrawable(this.assets.image != null ? assets.image.getDrawable() : null);
            }

            if (iconView != null) {
                iconView.setImageDrawable(this.assets.icon != null ? assets.icon.getDrawable() : null);
            }

            if (headlineView != null) {
                headlineView.setText(this.assets.headline);
            }

            if (bodyView != null) {
                bodyView.setText(this.assets.body);
            }

            if (ctaView != null) {
                ctaView.setText(this.assets.callToAction);
            }

            // Example: with hasBackground false, bg is hidden even though it was found in the
            // layout.
            if (bg != null) {
                bg.setVisibility(appPlacementInfo.hasBackground ? View.VISIBLE : View.GONE);
            }

            // A tap on the image is forwarded as a click on the call-to-action view, so the tap
            // reaches the ad through a view the SDK has registered.
            if (imageView != null && ctaView != null) {

                final View target = ctaView;

                imageView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {

                                target.setSoundEffectsEnabled(false); //disable the click noise

                                target.performClick();

                                // Restored right after, so only the forwarded click is silent; the
                                // tap on the image already made its own sound.
                                target.setSoundEffectsEnabled(true);
                            }
                        });
            }

            // hasLogo is always true for install ads, so this only hides the icon of a content ad
            // that has no logo.
            if (!this.hasLogo) {

                if (iconView != null) {
                    iconView.setVisibility(View.GONE);
                }
            }
        }
        else {
            reusedView = null;
        }

        return reusedView;
    }
}
