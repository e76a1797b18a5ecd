/*
 * Bridges the mediation custom event interfaces for banner, native and interstitial formats onto
 * the Google Mobile Ads SDK. Each format is loaded from the ad unit ID it is given, and SDK events
 * are passed back to the mediation listener. Banners live in an AdView whose pause, resume and
 * destroy follow the host lifecycle, while native loads are handed to NativeAdLoadedListener and
 * NativeListenerAdapter. Interstitials take two steps: requestInterstitialAd loads and stores the
 * ad, activity and listener, then showInterstitial shows it in that activity. destroyAd clears
 * that interstitial state after a failed load, a dismissal, a failed show or onDestroy.
 */
package com.cyvodor

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.NativeMediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.google.android.gms.ads.mediation.customevent.CustomEventNative
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener
import com.pf.common.utility.Log
import com.lanroRel.AdUtils
import ui.utility.ToastUtils
import java.lang.ref.WeakReference

class AdMobCustomEventAdapter : CustomEventBanner, CustomEventNative, CustomEventInterstitial {

    // Banner
    private var bannerView: AdView? = null
    // Interstitial
    private var interstitialAd: InterstitialAd? = null
    /**
     * Activity from the last interstitial request; the show call needs it, so it is kept until
     * destroyAd clears it.
     */
    private var activity: Activity? = null
    /**
     * Set only once an interstitial has loaded; showInterstitial reports opened and closed events
     * to it.
     */
    private var listener: CustomEventInterstitialListener? = null
    /**
     * Request keyword from InterstitialHelper.findKeyword; a non-empty value becomes the key under
     * which this adapter is registered in interstitialAdMap.
     */
    private var interstitialKeyword: String? = null

    companion object {
        const val AD_UNIT_ID_ERR_MSG = "AdUnitId cannot be null."
        const val TAG = "AdMobCustomEventAdapter"
        /**
         * Shared by every adapter instance and keyed by interstitial keyword, so a later load with
         * the same keyword replaces the earlier entry; weak references keep entries from holding
         * an adapter alive.
         */
        private val interstitialAdMap: HashMap<String, WeakReference<CustomEventInterstitial>> =
            HashMap()
    }

    /**
     * Tears down the banner first, then the interstitial state.
     */
    override fun onDestroy() {
        bannerView?.destroy()
        bannerView = null
        destroyAd()
    }

    override fun onPause() {
        bannerView?.pause()
    }

    override fun onResume() {
        bannerView?.resume()
    }

    override fun requestBannerAd(
        context: Context,
        listener: CustomEventBannerListener?,
        adUnitId: String?,
        adSize: AdSize,
        mediationAdRequest: MediationAdRequest,
        extras: Bundle?
    ) {
        // Without an ad unit ID nothing is loaded, and the listener gets error code 1 instead.
        if (adUnitId == null) {
            listener?.onAdFailedToLoad(AdError(1, AD_UNIT_ID_ERR_MSG, "undefined"))
        } else {
            bannerView = AdView(context)
            bannerView!!.setAdUnitId(adUnitId)
            // Builds a fresh AdSize from the requested width and height.
            bannerView?.setAdSize(AdSize(adSize.width, adSize.height))
            // Inside this object, listener is the method parameter, not the interstitial listener
            // field of the same name.
            bannerView?.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    listener?.onAdClosed()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    listener?.onAdFailedToLoad(adError)
                    Log.i(
                        TAG,
                        "[AdMobCustomEventAdapter] onAdFailedToLoad : $adUnitId, error : ${adError.getCode()}"
                    )
                }

                override fun onAdLoaded() {
                    // When no listener was given, the log and debug toast are skipped as well.
                    if (listener != null) {
                        listener.onAdLoaded(bannerView!!)
                        Log.i(TAG, ("[AdMobCustomEventAdapter] onAdLoaded : $adUnitId"))
                        ToastUtils.showDebug("AdMob Custom Banner Ad onAdLoaded: $adUnitId")
                    }
                }

                override fun onAdOpened() {
                    listener?.onAdOpened()
                }
            })
            // The request is a new default AdRequest; the mediation request and extras are not
            // passed on.
            bannerView!!.loadAd(AdRequest.Builder().build())
        }
    }

    override fun requestInterstitialAd(
        context: Context,
        interstitialListener: CustomEventInterstitialListener?,
        adUnitId: String?,
        mediationAdRequest: MediationAdRequest,
        extras: Bundle?
    ) {
        // The show call needs an Activity, so a plain Context fails the load at once with code 1.
        if (context !is Activity) {
            interstitialListener?.onAdFailedToLoad(
                AdError(
                    1,
                    "AdMobCustomEventAdapter requires an Activity context to load interstitial ads.",
                    "undefined"
                )
            )
            return
        }

        if (adUnitId == null) {
            interstitialListener?.onAdFailedToLoad(AdError(1, AD_UNIT_ID_ERR_MSG, "undefined"))
            return
        }

        // Both are stored before loading so the callbacks below can use them.
        activity = context
        interstitialKeyword = InterstitialHelper.findKeyword(mediationAdRequest)

        val request = AdRequest.Builder().build()
        InterstitialAd.load(
            context,
            adUnitId,
            request,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialListener?.onAdFailedToLoad(adError)
                    // Clears the stored activity, so a failed load leaves no interstitial state
                    // behind.
                    destroyAd()
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    // Registration, the loaded callback and the toast happen only when a listener
                    // was given; inside apply, this is the listener, hence the labelled this for
                    // the adapter.
                    interstitialListener?.apply {
                        interstitialKeyword?.let {
                            if (it.isNotEmpty()) {
                                InterstitialHelper.putInterstitial(
                                    interstitialAdMap,
                                    it,
                                    WeakReference(this@AdMobCustomEventAdapter)
                                )
                            }
                        }
                        onAdLoaded()
                        ToastUtils.showDebug("AdMob Custom Interstitial Ad onAdLoaded: $adUnitId")
                    }
                    // Stored only after a successful load, so showInterstitial has a listener to
                    // report to.
                    listener = interstitialListener
                }
            }
        )
    }

    override fun requestNativeAd(
        context: Context,
        listener: CustomEventNativeListener?,
        adUnitId: String?,
        nativeMediationAdRequest: NativeMediationAdRequest,
        extras: Bundle?
    ) {
        // Any Throwable from building or starting the loader is logged and reported as error code
        // 0.
        try {
            if (adUnitId == null) {
                listener?.onAdFailedToLoad(AdError(1, AD_UNIT_ID_ERR_MSG, "undefined"))
            } else {
                // The native loader sends loaded ads to NativeAdLoadedListener and its other
                // events to NativeListenerAdapter.
                AdLoader.Builder(context, adUnitId)
                    .withNativeAdOptions(nativeMediationAdRequest.nativeAdOptions)
                    .withAdListener(NativeListenerAdapter(listener))
                    .forNativeAd(NativeAdLoadedListener(listener, adUnitId))
                    .build().loadAd(AdRequest.Builder().build())
            }
        } catch (e: Throwable) {
            AdUtils.logMessage("[AdMobCustomEventAdapter] AdLoader.loadAd failed, e:$e")
            listener?.onAdFailedToLoad(
                AdError(
                    0,
                    "Unknown exception is happened when loadAd() is called",
                    "undefined"
                )
            )
        }
    }

    /**
     * Does nothing unless an interstitial has loaded and has not yet been cleared.
     */
    override fun showInterstitial() {
        interstitialAd?.apply {
            setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    dismissAd()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.i(
                        TAG,
                        "[AdMobCustomEventAdapter] onAdFailedToShowFullScreenContent : ${adError.message}"
                    )
                    dismissAd()
                }

                override fun onAdShowedFullScreenContent() {
                    listener?.onAdOpened()
                }

                // Dismissal and a failed show both end here: the listener hears the ad closed and
                // stored state is cleared, so a new load is needed before the next show.
                private fun dismissAd() {
                    listener?.onAdClosed()
                    destroyAd()
                }
            })
            show(activity!!)
        }
    }

    /**
     * Detaches the full-screen callback before dropping the ad, so the ad no longer calls back
     * into this adapter.
     */
    private fun destroyAd() {
        activity = null
        listener = null
        interstitialAd?.setFullScreenContentCallback(null)
        interstitialAd = null
    }
}
