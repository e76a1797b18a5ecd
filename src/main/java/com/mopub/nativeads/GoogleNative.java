/*
 * Loads a Google native ad for a MoPub native placement and exposes it as a StaticNativeAd.
 * loadNativeAd reads local and server extras and picks an ad type: install only, content only, or
 * both. The choice comes from the video flag, a server switch, or a weighted random roll. It then
 * builds a GoogleStaticNativeAd and starts its request. The inner ad registers loaded listeners
 * with the AdLoader, copies headline, body, call to action and image URLs into itself, precaches
 * the images and only then reports success to the MoPub listener; failures and clicks go to that
 * listener and to AdListenerRegistry.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

import com.ads.natives.AdListenerRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GoogleNative extends CustomEventNative {

    /**
     * Set by readExtras from local extras and kept on the instance, so on a later call a missing
     * mopub_id or google_ad_type key leaves the earlier value in place; the two boolean flags are
     * recomputed on every call.
     */
    private String mopubId = null;
    private boolean tileCropFlag;
    private boolean useCustomCtaIcon = false;
    /**
     * Key looked up in ratioTable; readExtras stores it lower-cased, and "default" is also the key
     * lookupRatio falls back to.
     */
    private String googleAdType = "default";
    /**
     * Comma-separated table from the server "content" extra, replaced on each load that has a
     * placement id; null or empty makes lookupRatio return 50.
     */
    private String ratioTable = null;

    @Override
    protected void loadNativeAd(final Context context,
                                final CustomEventNativeListener customEventNativeListener,
                                final Map<String, Object> localExtras,
                                final Map<String, String> serverExtras) {

        // Runs before the placement check, so instance fields are updated even when the request
        // then fails as a configuration error.
        readExtras(localExtras);

        if (hasPlacementId(serverExtras)) {

            String placementId = serverExtras.get("placement_id");

            String rationControlByGoogle = serverExtras.get("ratio_control_by_google");
            ratioTable = serverExtras.get("content");
            boolean enableVideo = false;
            // Only a value that Boolean.parseBoolean reads as true (the word "true" in any case)
            // enables video; a missing or other value leaves it off.
            if (serverExtras.containsKey("enable_video") && Boolean.parseBoolean(serverExtras.get("enable_video"))) {
                enableVideo = true;
            }
            // Priority: video forces type 0, then the server ratio switch forces type 2, and only
            // otherwise is the type drawn at random.
            int adType = 1;
            if (enableVideo) {
                adType = 0;
            }
            else if (rationControlByGoogle != null && rationControlByGoogle.equals("true")) {
                // This equals check is case-sensitive, unlike the enable_video parse, so "TRUE"
                // does not select this branch.
                adType = 2;
            }
            else {
                // ratio is the percent chance of a content-only request (type 1); the clamp keeps
                // any table value in range, e.g. 150 becomes 100, which always yields type 1, and
                // -5 becomes 0, which always yields type 0.
                int ratio = lookupRatio(googleAdType);
                if(ratio > 100){
                    ratio = 100;
                }
                else if(ratio < 0) {
                    ratio = 0;
                }
                adType = rollPercent(ratio);
            }
            // The builder and ids pass to the inner ad, which owns the request from here; the
            // setters must run before loadAd because loadAd and the loaded callbacks read these
            // values.
            com.google.android.gms.ads.AdLoader.Builder adLoaderBuilder = new com.google.android.gms.ads.AdLoader.Builder(context, placementId);
            GoogleStaticNativeAd googleStaticNativeAd = new GoogleStaticNativeAd(context, adLoaderBuilder, customEventNativeListener, placementId, mopubId);
            googleStaticNativeAd.setAdType(adType);
            googleStaticNativeAd.setEnableVideo(enableVideo);
            googleStaticNativeAd.setTileCropFlag(tileCropFlag);
            googleStaticNativeAd.setUseCustomCTAIcon(useCustomCtaIcon);
            googleStaticNativeAd.loadAd();
        }
        else {
            // A missing or empty placement_id fails at once without any network request.
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * Reads ratioTable as alternating key,value entries, e.g. "default,70,banner,20": type
     * "banner" gives 20, and an unknown type "feed" retries with "default" and gives 70. Every
     * failure path gives 50: no table, no default entry, a matched key at the end with no value
     * (the index error is caught), or a non-numeric value.
     */
    private int lookupRatio(String googleAdType) {
        if(null == ratioTable || 0 == ratioTable.length()) {
            return 50;
        }

        if(null == googleAdType || googleAdType.isEmpty()) {
            googleAdType = "default";
        }

        try {
            String[] splitRatioTable = ratioTable.split(",");
            int i = 0;
            while(i < splitRatioTable.length) {
                // Matching is an exact, case-sensitive string compare, and the entry right after
                // the match is parsed as the ratio.
                if (splitRatioTable[i].equals(googleAdType)) return Integer.valueOf(splitRatioTable[i + 1]);
                i++;
            }
            // Recursion happens at most once, since the retry passes "default" and that call
            // cannot recurse again.
            if (!googleAdType.equals("default")) {
                return lookupRatio("default");
            }
            return 50;
        }catch (Exception e) {
            e.printStackTrace();
            return 50;
        }
    }

    /**
     * Returns 1 with a chance of percentage in 100, else 0: nextInt gives 0..99, so with 30 the
     * draws 0..29 return 1 and 30..99 return 0. A new Random is made on each call.
     */
    private int rollPercent(int percentage) {
        return new Random().nextInt(100) - percentage < 0 ? 1 : 0;
    }

    private boolean hasPlacementId(Map<String, String> serverExtras) {
        String className = serverExtras.get("placement_id");
        return (className != null && className.length() > 0);
    }

    /**
     * A present key with a null value resets mopubId to null but leaves googleAdType unchanged.
     * Each boolean flag is false unless its key is present and maps to Boolean true.
     */
    private void readExtras(Map<String, Object> localExtras) {
        if(localExtras.containsKey("google_ad_type")) {
            Object adTypeValue = localExtras.get("google_ad_type");
            this.googleAdType = adTypeValue != null ? adTypeValue.toString().toLowerCase() : this.googleAdType;
        }
        if(localExtras.containsKey("mopub_id")) {
            Object mopubIdValue = localExtras.get("mopub_id");
            this.mopubId = mopubIdValue != null ? mopubIdValue.toString() : null;
        }
        this.tileCropFlag = localExtras.containsKey("launcher_flag") && (Boolean) localExtras.get("launcher_flag");
        this.useCustomCtaIcon = localExtras.containsKey("use_custom_cta_icon") && (Boolean) localExtras.get("use_custom_cta_icon");
    }

    /**
     * Holds one Google native ad request and its result. installAd records which Google subtype
     * nativeAd holds, and destroy relies on it for its cast; loaded and failed are set by the
     * callbacks and read through isLoaded and isFailed.
     */
    public static class GoogleStaticNativeAd extends StaticNativeAd {

        /**
         * Shared by every format registered in loadAd. Opening the ad is treated as a click and
         * reported both to the MoPub base class and to the registry.
         */
        private com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                GoogleStaticNativeAd.this.notifyAdClicked();
                AdListenerRegistry.getInstance().notifyAdClicked(mopubId, placementId);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Maps Google error codes onto MoPub codes: no fill to NETWORK_NO_FILL, 0 to
                // NETWORK_INVALID_STATE, anything else to UNSPECIFIED. The registry hears of every
                // error except code 2.
                failed = true;
                if (errorCode == com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL) {
                    listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                }
                else if (errorCode == 0) {
                    listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                }
                else listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                if (2 != errorCode) {
                    AdListenerRegistry.getInstance().notifyAdError(mopubId, placementId, String.valueOf(errorCode));
                }
            }
        };
        private Context context;
        private com.google.android.gms.ads.formats.NativeAd nativeAd = null;
        private com.google.android.gms.ads.AdLoader adLoader;
        private final com.google.android.gms.ads.AdLoader.Builder adLoaderBuilder;
        private final CustomEventNativeListener listener;
        private final String placementId;
        private final String mopubId;
        private boolean logoAvailable = false;
        private boolean loaded = false;
        private boolean failed = false;
        private int adType;
        private boolean tileCropFlag;
        private boolean useCustomCtaIcon = false;
        private boolean enableVideo = false;
        private boolean installAd;
        private boolean impressionTracked;

        GoogleStaticNativeAd(Context context,
                             com.google.android.gms.ads.AdLoader.Builder adLoaderBuilder,
                             CustomEventNativeListener listener,
                             String placementId,
                             String mopubId) {

            // Keeps the application context rather than the one passed in, so the ad holds no
            // reference to the caller's Activity; it is used for image precaching.
            this.context = context.getApplicationContext();
            this.adLoaderBuilder = adLoaderBuilder;
            this.listener = listener;
            this.placementId = placementId;
            this.mopubId = mopubId;
        }

        public void setAdType(int adType) {
            this.adType = adType;
        }

        public void setTileCropFlag(boolean tileCropFlag) {
            this.tileCropFlag = tileCropFlag;
        }

        public void setUseCustomCTAIcon(boolean useCustomCtaIcon) {
            this.useCustomCtaIcon = useCustomCtaIcon;
        }

        public void setEnableVideo(boolean enableVideo) {
            this.enableVideo = enableVideo;
        }

        public boolean isUseCustomCTAIcon() {
            return this.useCustomCtaIcon;
        }

        public boolean isEnableVideo() {
            return this.enableVideo;
        }

        public boolean isInstall() {
            return installAd;
        }

        public com.google.android.gms.ads.formats.NativeAd getNativeAd() {
            return nativeAd;
        }

        public boolean hasLogo() {
            return logoAvailable;
        }

        void loadAd() {
            // adType 0 (or video): app install only, 1: content only, otherwise both
            if(adType != 0 && !enableVideo) {
                if(adType == 1) {
                    adLoaderBuilder.forContentAd(adContentListener);
                }
                else {
                    adLoaderBuilder.forAppInstallAd(appInstallAdListener);
                    adLoaderBuilder.forContentAd(adContentListener);
                }
            }
            else {
                adLoaderBuilder.forAppInstallAd(appInstallAdListener);
            }
            // Asks for a single image and for image URLs, because the loaded callbacks read getUri
            // and precache those URLs through NativeImageHelper.
            com.google.android.gms.ads.formats.NativeAdOptions.Builder nativeAdOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder().setRequestMultipleImages(false).setReturnUrlsForImageAssets(true);

            if(enableVideo) {
                nativeAdOptions.setVideoOptions(new com.google.android.gms.ads.VideoOptions.Builder()
                        .setStartMuted(true)
                        .build());
            }
            // The AdLoader keeps the registered listeners, so the callbacks below run on this
            // instance when the request completes.
            adLoader = adLoaderBuilder.withAdListener(adListener).withNativeAdOptions(nativeAdOptions.build()).build();
            adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }

        @Override
        public void destroy() {
            // installAd, set by whichever loaded callback ran, picks the subtype cast needed to
            // call destroy; before a load succeeds there is nothing to release.
            if(nativeAd != null) {
                if(installAd) {
                    ((com.google.android.gms.ads.formats.NativeAppInstallAd)nativeAd).destroy();
                }
                else {
                    ((com.google.android.gms.ads.formats.NativeContentAd)nativeAd).destroy();
                }
            }
        }

        @Override
        public void prepare(View view) {
            // The base-class impression notice goes out on every call, unlike the registry notice
            // below.
            notifyAdImpressed();
            // notifyAdShown goes out only on the first prepare call of this instance, however
            // often prepare is repeated.
            if(!impressionTracked) {
                AdListenerRegistry.getInstance().notifyAdShown(mopubId, placementId);
                this.impressionTracked = true;
            }
        }

        public boolean isLoaded() {
            return loaded;
        }

        public boolean isFailed() {
            return failed;
        }

        private com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdListener = new com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(com.google.android.gms.ads.formats.NativeAppInstallAd ad) {
                // Set first so that destroy casts nativeAd to the install subtype.
                installAd = true;

                nativeAd = ad;
                // Install ads count as having a logo even when getIcon is null below.
                logoAvailable = true;
                loaded = true;

                setTitle(ad.getHeadline().toString());
                // With a custom CTA icon the call-to-action text is left unset.
                if (!useCustomCtaIcon) {
                    setCallToAction(ad.getCallToAction().toString());
                }
                setText(ad.getBody().toString());
                setIconImageUrl(ad.getIcon() == null ? null : ad.getIcon().getUri().toString());

                if(ad.getImages() == null || ad.getImages().size() <= 0) {
                    setMainImageUrl(null);
                } else {
                    setMainImageUrl(ad.getImages().get(0).getUri().toString());
                }

                // Main image first, then icon; missing URLs are skipped, so the list can be empty.
                List<String> imageUrls = new ArrayList<String>();
                if(getMainImageUrl() != null) {
                    imageUrls.add(getMainImageUrl());
                }
                if(getIconImageUrl() != null) {
                    imageUrls.add(getIconImageUrl());
                }
                // The MoPub listener hears of success only after the images are cached; a caching
                // failure is reported as a load failure instead.
                NativeImageHelper.preCacheImages(context, imageUrls, new NativeImageHelper.ImageListener() {
                    @Override
                    public void onImagesCached() {
                        listener.onNativeAdLoaded(GoogleStaticNativeAd.this);
                    }
                    @Override
                    public void onImagesFailedToCache(final NativeErrorCode errorCode) {
                        listener.onNativeAdFailed(errorCode);
                    }
                });
                // Sent as soon as the ad data arrives, apart from image caching and from prepare,
                // which sends its own first notifyAdShown.
                AdListenerRegistry.getInstance().notifyAdShown(mopubId,
                        placementId);
            }
        };


        public com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener adContentListener = new com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener() {

            @Override
            public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd contentAd) {
                // Content ads count as having a logo only when an icon URL is found below.
                installAd = false;

                nativeAd = contentAd;
                loaded = true;

                setTitle(contentAd.getHeadline().toString());
                if (!useCustomCtaIcon) {
                    setCallToAction(contentAd.getCallToAction().toString());
                }
                setText(contentAd.getBody().toString());

                List<com.google.android.gms.ads.formats.NativeAd.Image> images = contentAd.getImages();
                if(images == null || images.size() <= 0) {
                    setMainImageUrl(null);
                }
                else {
                    setMainImageUrl(images.get(0).getUri().toString());
                }

                // Icon source order: the ad's logo, else, with tileCropFlag, the first main image
                // reused as the icon, else none. For example, a content ad with no logo and one
                // image, with tileCropFlag true, gets the same URL as main image and icon.
                String iconImageUrl = null;
                if (contentAd.getLogo() != null) {
                    iconImageUrl = contentAd.getLogo().getUri().toString();
                } else if (tileCropFlag && images != null && images.size() > 0) {
                    iconImageUrl = contentAd.getImages().get(0).getUri().toString();
                }
                setIconImageUrl(iconImageUrl);
                logoAvailable = (iconImageUrl != null);

                List<String> imageUrls = new ArrayList<String>();

                if(getMainImageUrl() != null) {
                    imageUrls.add(getMainImageUrl());
                }
                if(getIconImageUrl() != null) {
                    imageUrls.add(getIconImageUrl());
                }

                NativeImageHelper.preCacheImages(context, imageUrls, new NativeImageHelper.ImageListener() {
                    @Override
                    public void onImagesCached() {
                        listener.onNativeAdLoaded(GoogleStaticNativeAd.this);
                    }
                    @Override
                    public void onImagesFailedToCache(final NativeErrorCode errorCode) {
                        listener.onNativeAdFailed(errorCode);
                    }
                });
                AdListenerRegistry.getInstance().notifyAdShown(mopubId,
                        placementId);
            }
        };
    }
}
