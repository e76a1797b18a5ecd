/*
 * Acts as an AdMob mediation custom event that fetches a native ad through the AppLovin loader and
 * returns it as a unified native ad. requestNativeAd checks its inputs and the server parameter,
 * then creates a NativeAdLoader and attaches an AppLovinAdListener. When an ad loads, that
 * listener wraps it in an AppLovinUnifiedAd, whose loadAssets copies the text and image URLs and,
 * unless only URLs were requested, downloads the images on an ImageLoadTask before reporting
 * success. The customEventNativeListener field, stored on each request, is where the listener, the
 * mapper and the load callbacks report. Impressions and clicks on the shown ad go both to that
 * listener and to the AppLovin ad.
 */
package com.cyvodor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.applovin.NativeAdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

//AdMob custom event that serves AppLovin native ads.
public class AppLovinCustomEvent implements CustomEventNative {

    /**
     * Kept so that onDestroy can release the loader from the latest request.
     */
    private NativeAdLoader appLovinNativeAd;
    private CustomEventNativeListener customEventNativeListener;

    //Called to load an ad.
    @Override
    public void requestNativeAd(Context context, CustomEventNativeListener customEventNativeListener, String serverParameter, NativeMediationAdRequest adRequest, Bundle bundle) {

        // Stored first, so every early failure below and every later callback reports to the
        // caller of this request.
        this.customEventNativeListener = customEventNativeListener;

        // A missing context or parameter fails with 301 before anything is loaded.
        if ( context == null || serverParameter == null )
        {
            this.customEventNativeListener.onAdFailedToLoad(301);
            return;
        }

        // Only unified native ads are served; a request for any other format fails with 2.
        if ( !adRequest.isUnifiedNativeAdRequested() ) {
            this.customEventNativeListener.onAdFailedToLoad(2);
            return;
        }

        // The server parameter holds two comma-separated values: the first is handed to the AppLovin SDK, the second is the placement.
        String [] serverParameters = serverParameter.split(",");
        // Assigned through the class, so the key is a static value rather than one held by each
        // event.
        com.applovin.AdRequestBuilder.sdkKey = serverParameters[0];

        // Example: "key,home" gives the placement "home", while "key" alone gives no placement and
        // fails with 0. Any parts after the second are ignored.
        String placement = serverParameters.length > 1 ? serverParameters[1] : null;
        if ( placement == null )
        {
            customEventNativeListener.onAdFailedToLoad(0);
            return;
        }

        //Create the AppLovin native ad.
        this.appLovinNativeAd = new NativeAdLoader(context, placement);

        //Attach an ad listener.
        final AppLovinAdListener listener = new AppLovinAdListener(appLovinNativeAd, adRequest);
        // The listener keeps this loader so it can reject a callback that carries a different one.
        this.appLovinNativeAd.setAdListener(listener);

        //Load an ad.
        this.appLovinNativeAd.load();
    }

    //Listener for the ad download completion.
    private class AppLovinAdListener implements com.applovin.AdListener2 {

        private NativeAdLoader ad;
        private NativeMediationAdRequest request;

        //Constructor.
        private AppLovinAdListener(NativeAdLoader ad, NativeMediationAdRequest request) {

            this.ad = ad;
            this.request = request;
        }

        @Override
        public void onAdLoad(final NativeAdLoader ad) {

            if ( ad != this.ad ) {

                //The loaded ad is not the one that was requested.
                if ( customEventNativeListener != null )
                {
                    customEventNativeListener.onAdFailedToLoad(0);
                }
                return;
            }

            // These are the options the publisher set on the request; if they are null, loadAssets
            // downloads the images.
            final NativeAdOptions options = request.getNativeAdOptions();

            //Wrap the ad in a native ad mapper.
            final AppLovinUnifiedAd unifiedAd =  new AppLovinUnifiedAd(ad, options);

            //Load the assets, downloading the images where needed.
            unifiedAd.loadAssets( new LoadCallback() {

                // Reached only after the image downloads finish, or at once when URLs alone were
                // requested.
                @Override
                public void onSuccess() {

                    //Report the loaded ad mapper.
                    if ( customEventNativeListener != null )
                    {
                        customEventNativeListener.onAdLoaded(unifiedAd);
                    }
                }

                // A failed or timed-out image download is reported as 3, the no-fill code.
                @Override
                public void onFailure() {

                    if ( customEventNativeListener != null )
                    {
                        customEventNativeListener.onAdFailedToLoad(3);
                    }
                }
            });
        }

        /**
         * Clicks are reported from handleClick on the mapper instead.
         */
        @Override
        public void onAdClick() {
        }

        /**
         * Maps the AppLovin code to an AdMob code: 300 becomes no-fill, 301 becomes 2, and 302 or
         * any other code becomes 0.
         */
        @Override
        public void onError(final int errorCode) {

            int adMobErrorCode = 0;

            if ( errorCode == 302 ) {
                adMobErrorCode = 0;
            }

            else if ( errorCode == 300 ) {
                adMobErrorCode = AdRequest.ERROR_CODE_NO_FILL;
            }
            else if ( errorCode == 301 ) {
                adMobErrorCode = 2;
            }

            if ( customEventNativeListener != null )
            {
                customEventNativeListener.onAdFailedToLoad(adMobErrorCode);
            }
        }
    }

    /**
     * Nothing to pause or resume for this ad.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    //Called when the ad is destroyed.
    @Override
    public void onDestroy() {

        //Destroy the native ad.
        if ( appLovinNativeAd != null ) {
            // Only the loader from the latest request is destroyed.
            appLovinNativeAd.destroy();
        }
    }

    //Native ad mapper that holds the assets of the loaded AppLovin ad.
    class AppLovinUnifiedAd extends UnifiedNativeAdMapper {

        private NativeAdLoader appLovinAd;
        private NativeAdOptions nativeAdOptions;

        //Constructor.
        public AppLovinUnifiedAd(final NativeAdLoader ad, final NativeAdOptions options) {

            this.appLovinAd = ad;
            this.nativeAdOptions = options;
        }

        /**
         * Sets the text assets at once, then wraps the main image and icon URLs in AdImage objects
         * whose drawables stay null until ImageLoadTask fills them. The callback runs once, either
         * after the downloads or right away when URLs were requested.
         */
        public void loadAssets(final LoadCallback callback) {

            //Retrieve the ad's assets and set them on the mapper.
            // 1. text
            setHeadline(appLovinAd.getHeadline());
            setBody(appLovinAd.getBodyText());
            setCallToAction(appLovinAd.getCtaText());

            // 2. image
            final List<NativeAd.Image> uriImageList = new ArrayList<>();

            // The list holds a single image, and loadImages casts every entry back to AdImage.
            final AdImage mainImage = new AdImage(Uri.parse(appLovinAd.getMainImageUrl()));

            uriImageList.add(mainImage);
            setImages(uriImageList);

            // 3. icon
            final AdImage iconImage = new AdImage(Uri.parse(appLovinAd.getIconUrl()));
            setIcon(iconImage);

            // Download the images unless the options say otherwise.
            final boolean shouldDownloadImages = ( nativeAdOptions != null ) ? !nativeAdOptions.shouldReturnUrlsForImageAssets() : true;

            if (shouldDownloadImages) {

                // The mapper itself is the task parameter and is read back as params[0].
                new ImageLoadTask(callback) .execute(this);
            }

            else {

                callback.onSuccess();
            }
        }

        //Forwards the view event to the listener and the AppLovin ad.
        @Override
        public void trackViews(View view, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {

            // trackViews serves as the impression point, so both the AdMob listener and the
            // AppLovin ad are told.
            if ( customEventNativeListener != null )
            {
                customEventNativeListener.onAdImpression();
            }

            if ( appLovinAd != null ) {

                appLovinAd.trackImpression();
            }
        }

        //Forwards the view event to the listener and the AppLovin ad.
        @Override
        public void handleClick(View view) {

            if ( customEventNativeListener != null )
            {
                customEventNativeListener.onAdClicked();
            }

            if ( appLovinAd != null ) {

                // A click opens the store listing through the AppLovin ad before the click is
                // recorded on it.
                appLovinAd.openAppStore();
                appLovinAd.trackClick();
            }
        }

        /**
         * trackViews registers nothing, so there is nothing to undo here.
         */
        @Override
        public void untrackView(View view) {
        }

    }

    /**
     * Callback interface for the loading of the ad assets.
     */
    private interface LoadCallback {

        void onSuccess();

        void onFailure();
    }

    /**
     * Raw AsyncTask whose background result is a Boolean success flag passed around as an Object.
     */
    private static class ImageLoadTask extends AsyncTask {

        LoadCallback callback;

        public ImageLoadTask(final LoadCallback callback) {

            this.callback = callback;
        }

        @Override
        protected Object doInBackground (Object[] params) {

            // Runs on the background thread; the callback fires only later, from onPostExecute on
            // the main thread.
            return loadImages(params);
        }

        @Override
        protected void onPostExecute( Object result) {

            final Boolean isSuccess = (Boolean) result;
            dispatchResult(isSuccess);
        }

        /**
         * Starts every download at once on a cached pool, then waits on each in turn. Each wait is
         * capped at IMAGE_LOAD_TIMEOUT seconds, so with two images the total wait can reach about
         * 20 seconds.
         */
        protected Boolean loadImages(Object... params) {

            boolean success = true;

            final AppLovinUnifiedAd unifiedAd = (AppLovinUnifiedAd) params[0];

            final ExecutorService executor = Executors.newCachedThreadPool();

            // Keyed by the AdImage objects themselves, so setting a drawable on a key updates the
            // asset the mapper holds.
            final Map<AdImage, Future<Drawable>> map = new HashMap<>();

            final List<NativeAd.Image> mainImages = unifiedAd.getImages();

            for (int i = 0; i < mainImages.size(); i++) {

                final AdImage image = (AdImage) mainImages.get(i);
                map.put(image, loadImage(image.getUri(), executor));
            }

            final AdImage adImage = (AdImage) unifiedAd.getIcon();
            map.put(adImage, loadImage(adImage.getUri(), executor));

            // Wait for each download to finish.
            for (final Map.Entry<AdImage, Future<Drawable>> entry : map.entrySet()) {

                Drawable drawable = null;

                try {

                    drawable = entry.getValue().get(IMAGE_LOAD_TIMEOUT, TimeUnit.SECONDS);

                } catch (ExecutionException | TimeoutException | InterruptedException e) {

                    // The first failure stops the waiting, so images not yet reached keep a null
                    // drawable and the whole load counts as failed.
                    success = false;
                    break;
                }

                final AdImage image = entry.getKey();
                image.setDrawable(drawable);
            }

            // Interrupts any downloads still running after a failure; on success they have all
            // finished.
            executor.shutdownNow();
            return success;
        }

        /**
         * In seconds, and applied to each image separately.
         */
        private static final long IMAGE_LOAD_TIMEOUT = 10;

        private Future<Drawable> loadImage( final Uri uri, final ExecutorService executor) {

            return executor.submit( new Callable() {
                @Override
                public Object call() throws IOException {
                    return decodeImage();
                }

                // Opens the URL directly and decodes the stream into a bitmap. If the data can't
                // be decoded, decodeStream returns null and setDensity throws; the waiting loop
                // sees this as an ExecutionException and the load fails.
                public Drawable decodeImage() throws IOException {

                    final InputStream is = new URL(uri.toString()) .openStream();

                    final Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                    // With the density fixed at the default and the system resources passed in,
                    // the drawable scales to the display: a 100-pixel-wide image reports a width
                    // of 200 at twice the default density.
                    bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

                    return new BitmapDrawable( Resources.getSystem(), bitmap);
                }
            });
        }

        /**
         * Runs on the main thread from onPostExecute and calls exactly one of the two callbacks.
         */
        protected void dispatchResult( Boolean isSuccess) {

            super.onPostExecute(isSuccess);
            if (isSuccess) {
                callback.onSuccess();
            }
            else {
                callback.onFailure();
            }
        }
    }

    /**
     * Image asset that holds the URI from the ad and, once the download finishes, its drawable.
     */
    private class AdImage extends NativeAd.Image {

        private Uri uri;
        private Drawable image;

        public AdImage(final Uri uri) {

            this.uri = uri;
        }

        protected void setDrawable( final Drawable d) {

            this.image = d;
        }

        @Override
        public Drawable getDrawable() {
            return image;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public double getScale() {

            //Return the scale of the drawable.
            return 1.0;
        }
    }
}
