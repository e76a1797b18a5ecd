/*
 * Abstract base for ad loaders, built from a PFADInitParam. loadAd asks the subclass to build a
 * BaseAdapter2 through createAdapter and starts it with load. The nested LoadCallback is what
 * adapters report load, click, show, close and other events to.
 */
package com.lanroRel;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AdLoader2 {
    /**
     * Protected state that subclasses can read; the shown methods here use only initParam and
     * adapter.
     */
    protected int retryLimit = 20;
    protected BaseAdapter2 adapter = null;
    protected PFADInitParam initParam;
    protected ShowCallback showCallback;
    protected boolean adLoaded = false;
    protected final AtomicBoolean running = new AtomicBoolean(false);

    public AdLoader2(PFADInitParam initParam) {
        this.initParam = initParam;
    }

    /**
     * Adapter-side events. AdMobMediateAdapter calls these with a source code and the placement id
     * from the event handler.
     */
    public abstract static class LoadCallback {

        public abstract void onLoadSuccess(int type, String placementId);

        public abstract void onLoadFail(int error, String message);

        public abstract void onAdClick(String placementId);

        public abstract void onAdClosed(int source, String placementId, int requestType);

        public abstract void onAdShown(int source, String placementId, int requestType, int adCache);

        public abstract void onAdEvent(int type, String placementId, int networkType, int code, boolean ready, String message);
    }

    /**
     * Show-side events keyed by a network code; onClosed carries nothing.
     */
    public abstract static class ShowCallback {
        public abstract void onLoadFailed(int network);

        public abstract void onRewarded(int network);

        public abstract void onShown(int network);

        public abstract void onClicked(int network);

        public abstract void onClosed();

        public abstract void onLoaded(int network);
    }

    /**
     * Builds a fresh adapter on every call and calls load on it when it is not null; a null
     * adapter makes this a no-op.
     */
    public void loadAd() {
        final BaseAdapter2 adapter = createAdapter();
        if(adapter != null) adapter.load();
    }

    /**
     * Subclasses return the adapter for initParam, or null to skip loading.
     */
    public abstract BaseAdapter2 createAdapter();

    /**
     * The adapter this loader holds, or null before one is built.
     */
    public BaseAdapter2 getAdapter() {
        return adapter;
    }



}
