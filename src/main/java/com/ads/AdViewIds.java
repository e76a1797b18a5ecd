package com.ads;

/**
 * The view ids of an ad layout, one per asset. An id of 0 means the layout has no such view. The background ids
 * are drawable resources for the background view of app-install and content ads.
 */
public class AdViewIds {
    public int iconId;
    public int headlineId;
    public int bodyId;
    public int imageId;
    public int mediaViewId;
    public int cropTopId;
    public int cropBottomId;
    public int callToActionId;
    public int adChoicesId;
    public int contentAdViewId;
    public int appInstallAdViewId;
    public int backgroundId;
    public int appInstallBackground;
    public int contentBackground;

    public AdViewIds setIconId(int iconId) {
        this.iconId = iconId;
        return this;
    }

    public AdViewIds setTitleId(int titleId) {
        this.headlineId = titleId;
        return this;
    }

    public AdViewIds setBodyId(int bodyId) {
        this.bodyId = bodyId;
        return this;
    }

    public AdViewIds setImageId(int imageId) {
        this.imageId = imageId;
        return this;
    }

    public AdViewIds setMediaId(int mediaId) {
        this.mediaViewId = mediaId;
        return this;
    }

    public AdViewIds setCropTopId(int cropTopId) {
        this.cropTopId = cropTopId;
        return this;
    }

    public AdViewIds setCropBottomId(int cropBottomId) {
        this.cropBottomId = cropBottomId;
        return this;
    }

    public AdViewIds setCallToActionId(int callToActionId) {
        this.callToActionId = callToActionId;
        return this;
    }

    public AdViewIds setAdChoicesId(int adChoicesId) {
        this.adChoicesId = adChoicesId;
        return this;
    }

    /**
     * The root of Google content ads in the layout.
     */
    public AdViewIds setGoogleContentViewId(int contentViewId) {
        this.contentAdViewId = contentViewId;
        return this;
    }

    /**
     * The root of Google app-install ads in the layout.
     */
    public AdViewIds setGoogleInstallViewId(int installViewId) {
        this.appInstallAdViewId = installViewId;
        return this;
    }
}
