/*
 * Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static; the tree's own ImpressionTracker duplicates an SDK
 * class, so the SDK is not linked). Ad networks are not rebuilt here: a MoPub request answers "no fill"; the view
 * helpers (visibility, impression timing, rendering of a static native ad) work as the SDK's do.
 */
package com.mopub.nativeads;

/** Why a native ad could not be had. */
public enum NativeErrorCode {
    UNSPECIFIED("Unspecified error occurred."),
    NETWORK_INVALID_STATE("Network is in an invalid state."),
    NETWORK_NO_FILL("No ads found."),
    NATIVE_ADAPTER_CONFIGURATION_ERROR("The native ad adapter is misconfigured."),
    IMAGE_DOWNLOAD_FAILURE("Unable to download images associated with ad.");

    private final String message;

    NativeErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
