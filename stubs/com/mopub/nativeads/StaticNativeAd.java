/*
 * Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static; the tree's own ImpressionTracker duplicates an SDK
 * class, so the SDK is not linked). Ad networks are not rebuilt here: a MoPub request answers "no fill"; the view
 * helpers (visibility, impression timing, rendering of a static native ad) work as the SDK's do.
 */
package com.mopub.nativeads;

import android.view.View;

/** A native ad made of static assets: texts and image addresses. */
public abstract class StaticNativeAd extends BaseNativeAd implements ImpressionInterface, ClickInterface {
    private String title;
    private String text;
    private String mainImageUrl;
    private String iconImageUrl;
    private String callToAction;
    private int impressionMinTimeViewed = 1000;
    private int impressionMinPercentageViewed = 50;
    private boolean impressionRecorded;

    public final String getTitle() {
        return title;
    }

    public final String getText() {
        return text;
    }

    public final String getMainImageUrl() {
        return mainImageUrl;
    }

    public final String getIconImageUrl() {
        return iconImageUrl;
    }

    public final String getCallToAction() {
        return callToAction;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public final void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    @Override
    public final int getImpressionMinTimeViewed() {
        return impressionMinTimeViewed;
    }

    @Override
    public final int getImpressionMinPercentageViewed() {
        return impressionMinPercentageViewed;
    }

    @Override
    public final boolean isImpressionRecorded() {
        return impressionRecorded;
    }

    @Override
    public final void setImpressionRecorded() {
        impressionRecorded = true;
    }

    @Override
    public void prepare(View view) {
    }

    @Override
    public void clear(View view) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void recordImpression(View view) {
    }

    @Override
    public void handleClick(View view) {
    }
}
