/*
 * Adapts an ad from the current native ad API to the UnifiedNativeAdMapper that custom event
 * listeners take, copying each asset when the mapper is constructed. Images are rewrapped in
 * NativeImage because the mapper expects the older image type. Views are bound through trackViews
 * when they are a NativeAdView.
 */
package com.cyvodor

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

@Suppress("unused")
class NativeAdMapper(private val nativeAd: NativeAd) : UnifiedNativeAdMapper() {
    /**
     * Holds the three image values as given; nothing is loaded or scaled here.
     */
    private class NativeImage(
        private val drawable: Drawable?,
        private val uri: Uri?,
        private val scale: Double
    ) : com.google.android.gms.ads.formats.NativeAd.Image() {
        override fun getDrawable(): Drawable? {
            return drawable
        }

        override fun getScale(): Double {
            return scale
        }

        override fun getUri(): Uri? {
            return uri
        }
    }

    /**
     * Missing text assets become empty strings, a missing rating becomes 0.0, and missing media
     * content means no video. The icon is always set, with a null drawable and URI and a scale of
     * 0.0 when the ad has none.
     */
    init {
        setHeadline(nativeAd.headline?:"")
        setBody(nativeAd.body?:"")
        setCallToAction(nativeAd.callToAction?:"")
        setStarRating(nativeAd.starRating?:0.0)
        setStore(nativeAd.store?:"")
        setImages(convertImages(nativeAd.images))
        setIcon(NativeImage(nativeAd.icon?.drawable, nativeAd.icon?.uri, nativeAd.icon?.scale
            ?:0.0))
        setAdvertiser(nativeAd.advertiser?:"")
        setPrice(nativeAd.price ?: "")
        setHasVideoContent(nativeAd.mediaContent?.hasVideoContent() ?: false)
        // Leaves impression recording and click handling to the SDK.
        setOverrideImpressionRecording(false)
        setOverrideClickHandling(false)
    }

    private fun convertImages(images: List<NativeAd.Image?>?): List<com.google.android.gms.ads.formats.NativeAd.Image> {
        val convertedImages = mutableListOf<com.google.android.gms.ads.formats.NativeAd.Image>()
        // A null list maps to an empty list.
        if (images == null) return convertedImages
        for (image in images) {
            convertedImages.add(NativeImage(image!!.drawable, image.uri, image.scale))
        }
        return convertedImages
    }

    override fun trackViews(view: View?, clickableAssetViews: Map<String, View>?, nonClickableAssetViews: Map<String, View>?) {
        // Other view types are ignored, so no binding happens for them.
        if (view is NativeAdView) {
            view.setNativeAd(nativeAd)
        }
    }
}
