/*
 * Drives a mediated ad adapter through load, show and refresh. loadAd builds a new
 * AdMobMediateAdapter wired to the private adListener, and renderAd shows it in a container while
 * recording success or expiry. refreshAd reads the adapter state together with the adLoaded,
 * running and needsReload flags, then either reloads or forwards a callback. Listener events
 * mostly reach showCallback (set by setAdCallback) through AppContext.post. The inherited running
 * flag also serves as the lock shared by refreshAd and the click handler. Until loadAd runs,
 * renderAd returns an AD_NULL result and refreshAd does nothing.
 */
package com.torletro.beautycircle.utility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.lanroRel.AdLoader2;
import com.lanroRel.BaseAdapter2;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;
import com.lanroRel.admob.AdMobMediateAdapter;

public class AdViewController extends GoogleAdProvider {
    private boolean needsReload;

    public AdViewController(PFADInitParam initParam) {
        super(initParam);
        // Kept because loadAd passes it to every new adapter it builds.
        this.initParam = initParam;
    }

    @Override
    public BaseAdapter2 createAdapter() {
        return adapter;
    }

    public PFAdViewResult renderAd(ViewGroup contentFrame,View baseLayout) {
        if (adapter == null) {
            PFAdViewResult result = PFAdViewResult.create();
            result.setError(PFAdViewResult.ViewError.AD_NULL);
            return result;
        }
        PFAdViewResult result = adapter.showAd(contentFrame,baseLayout);
        // NO_ERROR marks the ad as loaded. AD_EXPIRED sets needsReload so the next refreshAd
        // reloads. Any other error leaves both flags unchanged.
        if (PFAdViewResult.ViewError.NO_ERROR == result.error) {
            adLoaded = true;
        } else if (PFAdViewResult.ViewError.AD_EXPIRED == result.error) {
            needsReload = true;
        }
        return result;
    }

    /**
     * Detaches this controller's listener from the previous adapter before replacing it. running
     * then starts from the new adapter's impressed state.
     */
    public void loadAd(Context context) {
        if (adapter != null) {
            adapter.setListener(null);
        }
        adapter = new AdMobMediateAdapter(context, initParam, adListener);
        running.set(adapter.isImpressed());
    }

    public void refreshAd() {
        synchronized (this.running) {
            if (adapter != null) {
                // && binds tighter than ||, so a reload happens when (loading and loaded and
                // running), or when the load failed, or when a reload is pending. The flags are
                // cleared before reload() so that the fresh load starts from a not-loaded state.
                if (adapter.isLoading() && adLoaded && running.get() || adapter.isLoadFailed() || needsReload) {
                    running.set(false);
                    adLoaded = false;
                    needsReload = false;
                    adapter.reload();
                } else if (adapter.isLoading() && !adLoaded && showCallback != null) {
                    showCallback.onShown(retryLimit);
                } else if (adapter.isLoading() && adLoaded && !running.get() && showCallback != null) {
                    showCallback.onRewarded(retryLimit);
                }
            }
        }
    }

    public void setAdCallback(AdLoader2.ShowCallback callback) {
        showCallback = callback;
    }

    private final AdLoader2.LoadCallback adListener = new AdLoader2.LoadCallback() {
        public void onAdRequest(int id, String info, int extra) {
            Log.i(AdViewController.class.getName(), "onAdRequest :"+info);
        }

        @Override
        public void onAdClosed(int source, String placementId, int requestType) {
            Log.i(AdViewController.class.getName(), "onAdClosed :" + placementId);
        }

        @Override
        public void onLoadSuccess(final int id, String info) {
            Log.i(AdViewController.class.getName(), "onAdClick :"+info);
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    if (showCallback != null) {
                        showCallback.onLoaded(id);
                    }
                }
            });
        }

        @Override
        public void onLoadFail(int id, String info) {
            // Runs on the caller's thread, unlike the posted callbacks. The flag makes the next
            // refreshAd reload.
            needsReload = true;
            if (showCallback != null) {
                showCallback.onLoadFailed(id);
            }
        }

        @Override
        public void onAdClick(String info) {
            // Sets running under the same lock that refreshAd uses, then forwards the event as
            // onClosed.
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (running) {
                        running.set(true);
                        if(showCallback!=null){
                            showCallback.onClosed();
                        }
                    }
                }
            });
        }

        @Override
        public void onAdShown(final int id, String info, int firstExtra, int secondExtra) {
            Log.i(AdViewController.class.getName(), "onAdLoaded :"+info);
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    if (showCallback != null) {
                        showCallback.onShown(id);
                    }
                }
            });
        }

        @Override
        public void onAdEvent(final int id, String info, int firstExtra, int secondExtra, final boolean handled, String errorCode) {
            Log.i(AdViewController.class.getName(), "onAdLoadFailed :" + info+", errorCode:"+errorCode);
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    // handled and id are final so the posted Runnable can capture them. onClicked
                    // is forwarded only when the event was not handled.
                    if (!handled) {
                        if (showCallback != null) {
                            showCallback.onClicked(id);
                        }
                    }
                }
            });

        }
    };
}
