/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads; the served 19.0.1 lacks the
 * nativead / interstitial / LoadAdError API that the app calls). Ad networks are not rebuilt here: it never serves
 * an ad, and every load answers "no fill" (code 3) through the caller's own listener on the main thread.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/** Options of a native ad request. */
public final class NativeAdOptions {
    private final boolean returnUrlsForImageAssets;
    private final boolean requestMultipleImages;
    private final VideoOptions videoOptions;

    NativeAdOptions(Builder builder) {
        this.returnUrlsForImageAssets = builder.returnUrlsForImageAssets;
        this.requestMultipleImages = builder.requestMultipleImages;
        this.videoOptions = builder.videoOptions;
    }

    /** True when the images are to be handed over as addresses only, without downloading them. */
    public boolean shouldReturnUrlsForImageAssets() {
        return returnUrlsForImageAssets;
    }

    public static final class Builder {
        private boolean returnUrlsForImageAssets;
        private boolean requestMultipleImages;
        private VideoOptions videoOptions;

        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            this.returnUrlsForImageAssets = returnUrls;
            return this;
        }

        public Builder setRequestMultipleImages(boolean multipleImages) {
            this.requestMultipleImages = multipleImages;
            return this;
        }

        public Builder setVideoOptions(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
