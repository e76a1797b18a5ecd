/*
 * Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static; the tree's own ImpressionTracker duplicates an SDK
 * class, so the SDK is not linked). Ad networks are not rebuilt here: a MoPub request answers "no fill"; the view
 * helpers (visibility, impression timing, rendering of a static native ad) work as the SDK's do.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** A loaded MoPub native ad: the network's ad together with the renderer that shows it. */
public class NativeAd {

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final MoPubAdRenderer moPubAdRenderer;
    private final BaseNativeAd baseNativeAd;
    private MoPubNativeEventListener moPubNativeEventListener;
    private View shownView;
    private boolean destroyed;

    public NativeAd(Context context, MoPubAdRenderer moPubAdRenderer, BaseNativeAd baseNativeAd) {
        this.moPubAdRenderer = moPubAdRenderer;
        this.baseNativeAd = baseNativeAd;
        baseNativeAd.setNativeEventListener(new BaseNativeAd.NativeEventListener() {
            @Override
            public void onAdImpressed() {
                if (moPubNativeEventListener != null) {
                    moPubNativeEventListener.onImpression(shownView);
                }
            }

            @Override
            public void onAdClicked() {
                if (moPubNativeEventListener != null) {
                    moPubNativeEventListener.onClick(shownView);
                }
            }
        });
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.moPubNativeEventListener = listener;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return moPubAdRenderer.createAdView(context, parent);
    }

    @SuppressWarnings("unchecked")
    public void renderAdView(View view) {
        moPubAdRenderer.renderAdView(view, baseNativeAd);
    }

    public void prepare(View view) {
        if (destroyed) {
            return;
        }
        shownView = view;
        baseNativeAd.prepare(view);
    }

    public void clear(View view) {
        if (destroyed) {
            return;
        }
        baseNativeAd.clear(view);
        shownView = null;
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        baseNativeAd.destroy();
        destroyed = true;
        shownView = null;
    }
}
