/*
 * Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static; the tree's own ImpressionTracker duplicates an SDK
 * class, so the SDK is not linked). Ad networks are not rebuilt here: a MoPub request answers "no fill"; the view
 * helpers (visibility, impression timing, rendering of a static native ad) work as the SDK's do.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Requests a native ad for a MoPub ad unit; here every request answers NETWORK_NO_FILL. */
public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private MoPubNativeNetworkListener networkListener;
    private MoPubAdRenderer adRenderer;
    private Map<String, Object> localExtras = new HashMap<String, Object>();

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener networkListener) {
        this.adUnitId = adUnitId;
        this.networkListener = networkListener;
    }

    public void registerAdRenderer(MoPubAdRenderer adRenderer) {
        this.adRenderer = adRenderer;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = localExtras != null ? new HashMap<String, Object>(localExtras) : new HashMap<String, Object>();
    }

    public void makeRequest() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (networkListener != null) {
                    networkListener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        networkListener = null;
        adRenderer = null;
    }
}
