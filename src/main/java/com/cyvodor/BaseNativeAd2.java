/*
 * Holds the state shared by native ad wrappers: the placement, its view ids, the loaded ad, the
 * assets copied from it, and flags for loaded, impressed and failed. A subclass calls setInstallAd
 * or setContentAd when the SDK delivers an ad; these fill the fields and then notify the listener.
 * The notify methods pass each event on only if a listener is set at that moment, so setListener
 * must run before the load completes or the loaded event is missed.
 */
package com.cyvodor;

import com.ads.AdPlacement;
import com.ads.AdViewIds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class BaseNativeAd2 {

    protected AdPlacement config;
    protected AdViewIds options;
    protected NativeAd nativeAd;
    protected NativeAdAssets assets;
    protected boolean loaded = false;
    protected boolean installAd;
    protected boolean hasLogo;
    protected boolean impressed;
    protected boolean failed;
    protected NativeAdListener listener;


    protected BaseNativeAd2(final AdPlacement appPlacementInfo) {

        this.config = appPlacementInfo;
        // options is read from the placement once, and renderAd takes all its view ids from it.
        this.options = appPlacementInfo.viewIds;
    }


    protected void setInstallAd(final NativeAppInstallAd appInstallAd, final boolean unifiedHasBg) {

        this.nativeAd = appInstallAd;
        this.installAd = true;
        this.loaded = true;
        // Install ads always count as having a logo, so their icon is never hidden for lack of
        // one.
        this.hasLogo = true;

        this.assets = new NativeAdAssets();

        // Only the first image is kept, and a null or empty list leaves image null.
        this.assets.image =
                appInstallAd.getImages() != null && appInstallAd.getImages().size() > 0
                        ? appInstallAd.getImages().get(0)
                        : null;

        this.assets.icon = appInstallAd.getIcon();

        this.assets.headline = appInstallAd.getHeadline().toString();

        // When unifiedHasBg is true the call-to-action text is not copied and stays null, so a
        // bound call-to-action view gets null text.
        if (!unifiedHasBg) {
            this.assets.callToAction = appInstallAd.getCallToAction().toString();
        }

        this.assets.body = appInstallAd.getBody().toString();

        notifyLoaded();
    }

    protected void setContentAd(final NativeContentAd contentAd, final boolean unifiedHasBg) {

        this.nativeAd = contentAd;
        this.installAd = false;
        this.loaded = true;
        // Content ads show their logo in the icon slot, so a missing logo hides that view at
        // render time.
        this.hasLogo = contentAd.getLogo() != null;

        this.assets = new NativeAdAssets();

        this.assets.image =
                contentAd.getImages() != null && contentAd.getImages().size() > 0
                        ? contentAd.getImages().get(0)
                        : null;

        this.assets.icon = contentAd.getLogo();

        this.assets.headline = contentAd.getHeadline().toString();

        if (!unifiedHasBg) {
            this.assets.callToAction = contentAd.getCallToAction().toString();
        }

        this.assets.body = contentAd.getBody().toString();

        notifyLoaded();
    }

    public String getAdUnitId() {
        return this.config.adUnitId;
    }


    public void setListener(final NativeAdListener listener) {

        this.listener = listener;
    }


    public void notifyLoaded() {

        if (listener != null) {

            listener.onLoaded(this);
        }
    }


    public void notifyFailed(final boolean noFill, final String msg) {

        // The failed flag is set even when no listener is set, so it can be read later.
        this.failed = true;

        if (listener != null) {

            listener.onFailed(this, noFill, msg);
        }
    }


    public void notifyOpened() {

        if (listener != null) {

            listener.onOpened(this);
        }
    }


    public void notifyImpression() {

        this.impressed = true;

        if (listener != null) {

            listener.onImpression(this);
        }
    }


    /**
     * Assets taken from the loaded native ad.
     */
    public class NativeAdAssets {

        public NativeAd.Image image;
        public NativeAd.Image icon;
        public String headline;
        public String body;
        public String callToAction;
    }


    public interface NativeAdListener {

        void onLoaded(final BaseNativeAd2 ad);

        void onFailed(final BaseNativeAd2 ad, final boolean noFill, final String msg);

        void onOpened(final BaseNativeAd2 ad);

        void onImpression(final BaseNativeAd2 ad);
    }

}
