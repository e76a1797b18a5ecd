/*
 * Lists the view ids a native ad layout uses for each asset. Zero means the layout has no such
 * view, and the has methods test exactly that.
 */
package com.lanroRel;

public class ViewLayout {
    public int bodyViewId;
    public int iconViewId;
    public int headlineViewId;
    public int mediaViewId;
    public int callToActionViewId;
    public int advertiserViewId;
    public int storeViewId;
    public int nativeAdViewId;
    /**
     * Unlike the view ids, this defaults to 1 instead of 0.
     */
    public int layoutId;

    public ViewLayout() {
        // Zero is the "no view" marker that the has methods check for.
        bodyViewId = 0;
        iconViewId = 0;
        mediaViewId = 0;
        headlineViewId = 0;
        callToActionViewId = 0; // call to action
        advertiserViewId = 0;
        storeViewId = 0; // AppStore
        nativeAdViewId = 0;
        // default is one
        layoutId = 1;
    }

    public ViewLayout setCallToActionViewId(int callToActionViewId) {
        this.callToActionViewId = callToActionViewId;
        return this;
    }

    public ViewLayout setBodyViewId(int bodyViewId) {
        this.bodyViewId = bodyViewId;
        return this;
    }

    public ViewLayout setAdvertiserViewId(int advertiserViewId) {
        this.advertiserViewId = advertiserViewId;
        return this;
    }

    public ViewLayout setIconViewId(int iconViewId) {
        this.iconViewId = iconViewId;
        return this;
    }

    public ViewLayout setMediaViewId(int mediaViewId) {
        this.mediaViewId = mediaViewId;
        return this;
    }

    public ViewLayout setHeadlineViewId(int headlineViewId) {
        this.headlineViewId = headlineViewId;
        return this;
    }

    public ViewLayout setNativeAdViewId(int nativeAdViewId) {
        this.nativeAdViewId = nativeAdViewId;
        return this;
    }

    public boolean hasBodyView() {
        // For example, a layout built with setBodyViewId(R.id.body) returns true here, while a
        // default-constructed one returns false.
        return bodyViewId != 0;
    }

    public boolean hasIconView() {
        return iconViewId != 0;
    }

    public boolean hasMediaView() {
        return mediaViewId != 0;
    }

    public boolean hasStoreView() {
        return storeViewId != 0;
    }

    public boolean hasHeadlineView() {
        return headlineViewId != 0;
    }

}
