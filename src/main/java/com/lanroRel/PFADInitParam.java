/*
 * Mutable, fluent bundle of everything an adapter needs for one placement. That covers the id,
 * caching behaviour, reload policy, extra options, view layout and log tags. Each setter returns
 * this, so a caller can chain create().setPlacementId(id).setCacheKey(key).setCacheEnabled(true).
 * BaseAdapter2 and AdMobMediateAdapter read these public fields directly.
 */
package com.lanroRel;

public class PFADInitParam {
    /**
     * Strings default to empty rather than null, so TextUtils.isEmpty on cacheKey is false only
     * once a key is set.
     */
    public String placementId = "";
    // give the ad a name, to keep origin banner, native views if they need
    public String cacheKey = "";
    /**
     * When true, AdMobMediateAdapter will not cache an ad that has already been impressed.
     */
    public boolean reloadAfterImpressed;
    public boolean cacheEnabled;
    public boolean skipAutoReload;
    /**
     * Defaults are created here, so viewLayout is non-null unless a caller sets null, which
     * BaseAdapter2 would then copy.
     */
    public ExtraOptions extraOptions = new ExtraOptions();
    public ViewLayout viewLayout = new ViewLayout();
    public String networkLogTag = "";
    public String logTag = "";
    public String tag = "";

    public PFADInitParam() {
        BannerSize bannerSize = BannerSize.BANNER;
    }

    public enum BannerSize {
        BANNER,
        LARGE_BANNER,
        MEDIUM_RECTANGLE,
        FULL_BANNER,
        LEADERBOARD,
        SMART_BANNER,
        ADAPTIVE
    }

    public static PFADInitParam create () {
        return new PFADInitParam();
    }

    /**
     * 是否在曝光后重新加载广告
     */
    public PFADInitParam setReloadAfterShow(boolean reload) {
        // Stored as reloadAfterImpressed, which canCacheAd consults.
        this.reloadAfterImpressed = reload;
        return this;
    }

    /**
     * 设置缓存键
     */
    public PFADInitParam setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    /**
     * 设置是否启用缓存
     */
    public PFADInitParam setCacheEnabled(boolean enabled) {
        // Caching also needs a non-empty cacheKey, as checked in canCacheAd and onInitComplete.
        this.cacheEnabled = enabled;
        return this;
    }

    public PFADInitParam setSkipAutoReload(boolean disableAutoReload) {
        this.skipAutoReload = disableAutoReload;
        return this;
    }

    public PFADInitParam setPlacementId(String id) {
        this.placementId = id;
        return this;
    }

    public PFADInitParam setExtraOptions(ExtraOptions extraOptions) {
        this.extraOptions = extraOptions;
        return this;
    }

    public PFADInitParam setViewLayout(ViewLayout layout) {
        this.viewLayout = layout;
        return this;
    }

    public PFADInitParam setTag(String tag) {
        this.tag = tag;
        return this;
    }

}
