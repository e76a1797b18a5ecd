package com.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ads.callback.AdSourceListener;
import com.lanroRel.AdUtils;

/**
 * Loads and renders the ads of one placement from one source and reports its events to the source listener. A
 * loaded ad expires after AdConfig.expireSeconds.
 */
public abstract class BaseAdController {
    /**
     * Reasons given to AdSourceListener.onError.
     */
    public static final int REASON_NO_FILL = 1;
    public static final int REASON_LOAD_FAILED = 2;

    protected final Context context;
    protected final AdPlacement placement;
    protected final int source;
    protected AdSourceListener sourceListener;
    /**
     * When the shown ad loaded; 0 while there is none.
     */
    protected long loadedAt;
    private boolean active = true;

    protected BaseAdController(Context context, AdPlacement placement, int source) {
        this.context = context;
        this.placement = placement;
        this.source = source;
    }

    public void setSourceListener(AdSourceListener sourceListener) {
        this.sourceListener = sourceListener;
    }

    public abstract boolean hasAd();

    public abstract void requestAd();

    public abstract View getAdView(RendererContext config, ViewGroup parent, View convertView);

    /**
     * True until release() or destroy().
     */
    public boolean isActive() {
        return active;
    }

    public boolean isExpired() {
        return AdUtils.isExpired(loadedAt);
    }

    /**
     * Stops new requests; the loaded ad can still be shown.
     */
    public void release() {
        active = false;
    }

    public void destroy() {
        active = false;
        sourceListener = null;
    }

    protected void notifyLoaded() {
        loadedAt = System.currentTimeMillis();
        if (sourceListener != null) {
            sourceListener.onLoaded(placement.adUnitId);
        }
    }

    protected void notifyError(int reason, int detail) {
        if (sourceListener != null) {
            sourceListener.onError(source, placement.adUnitId, reason, detail);
        }
    }

    protected void notifyClick() {
        if (sourceListener != null) {
            sourceListener.onClick(source, placement.adUnitId);
        }
    }

    /**
     * The ad view is shown at its own size, not scaled.
     */
    protected void notifyShown(View adView) {
        if (sourceListener != null) {
            sourceListener.onShown(source, placement.adUnitId, adView.getWidth(), adView.getHeight(), false, null);
        }
    }
}
