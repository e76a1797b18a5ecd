package com.ads;

/**
 * One ad placement of the app: the ad unit to request, its placement name on the app's server, the layouts and
 * view ids its ads are shown with, and how they are loaded. Built in chained style, starting at builder().
 */
public class AdPlacement {

    /**
     * The layout a Google native ad is inflated from.
     */
    public static class Layout {
        public int resourceId;
    }

    public String adUnitId = "";
    public String placementId = "";
    public RendererContext rendererContext = new RendererContext();
    public final Layout layout = new Layout();
    public AdViewIds viewIds = new AdViewIds();
    /**
     * Request an ad as soon as the controller is made.
     */
    public boolean preload;
    public boolean autoRefresh;
    public boolean testMode;
    /**
     * App-install ads show their main media in a MediaView instead of an image.
     */
    public boolean useMediaView;
    /**
     * The layout has a background view for the ad.
     */
    public boolean hasBackground;

    public static AdPlacement builder() {
        return new AdPlacement();
    }

    public AdPlacement setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public AdPlacement setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    /**
     * Also takes the Google layout of the context as the layout of Google native ads.
     */
    public AdPlacement setRendererContext(RendererContext rendererContext) {
        this.rendererContext = rendererContext;
        this.layout.resourceId = rendererContext.googleLayout;
        return this;
    }

    public AdPlacement setViewIds(AdViewIds viewIds) {
        this.viewIds = viewIds;
        return this;
    }

    public AdPlacement setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    public AdPlacement setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        return this;
    }

    public AdPlacement setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }
}
