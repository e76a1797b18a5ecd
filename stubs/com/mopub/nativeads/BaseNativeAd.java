/*
 * Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static; the tree's own ImpressionTracker duplicates an SDK
 * class, so the SDK is not linked). Ad networks are not rebuilt here: a MoPub request answers "no fill"; the view
 * helpers (visibility, impression timing, rendering of a static native ad) work as the SDK's do.
 */
package com.mopub.nativeads;

import android.view.View;

/** A loaded native ad of some network; tells its listener of impressions and clicks. */
public abstract class BaseNativeAd {

    public interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();
    }

    private NativeEventListener nativeEventListener;

    public void setNativeEventListener(NativeEventListener listener) {
        this.nativeEventListener = listener;
    }

    protected final void notifyAdImpressed() {
        if (nativeEventListener != null) {
            nativeEventListener.onAdImpressed();
        }
    }

    protected final void notifyAdClicked() {
        if (nativeEventListener != null) {
            nativeEventListener.onAdClicked();
        }
    }

    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();
}
