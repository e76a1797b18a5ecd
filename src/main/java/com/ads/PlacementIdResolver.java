package com.ads;

import android.view.View;
import android.view.ViewGroup;

import com.ads.callback.AdUnitListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of an ad unit: holds its placement, the source code it resolved to (adUnitType; 20 is "no ads"), the
 * controller of that source and the unit listener. This base knows no source, so it makes no controller;
 * subclasses resolve the source in applyDefaults and make the controller in createController.
 */
public abstract class PlacementIdResolver {
    protected AdPlacement placement;
    protected int adUnitType;
    protected BaseAdController controller;
    protected AdUnitListener adUnitListener;
    /**
     * Set once the controller has an ad loaded; also the lock of refresh().
     */
    protected final AtomicBoolean adLoaded = new AtomicBoolean(false);
    /**
     * Set once a view of the ad was asked for.
     */
    protected boolean viewRequested;

    protected PlacementIdResolver(AdPlacement placement) {
        this.placement = placement;
    }

    protected abstract void applyDefaults();

    public boolean hasAd() {
        return controller != null && controller.hasAd();
    }

    /**
     * Drops the current controller; without a known source there is none to make.
     */
    public void createController() {
        if (controller != null) {
            controller.setSourceListener(null);
        }
        controller = null;
    }

    /**
     * Requests a new ad when the shown one has expired.
     */
    public void refresh() {
        synchronized (adLoaded) {
            if (controller != null && controller.isActive() && controller.isExpired()) {
                adLoaded.set(false);
                viewRequested = false;
                controller.requestAd();
            }
        }
    }

    public BaseAdController getController() {
        return controller;
    }

    public void setAdUnitListener(AdUnitListener listener) {
        adUnitListener = listener;
    }

    public void releaseListeners() {
        adUnitListener = null;
    }

    public View getAdView(RendererContext config, ViewGroup parent, View convertView) {
        viewRequested = true;
        return controller != null ? controller.getAdView(config, parent, convertView) : null;
    }

    public void destroy() {
        releaseListeners();
        if (controller != null) {
            controller.setSourceListener(null);
            controller.release();
            controller.destroy();
            controller = null;
        }
    }
}
