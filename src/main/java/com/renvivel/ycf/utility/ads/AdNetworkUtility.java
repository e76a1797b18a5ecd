/*
 * Fetches ad settings from the server when the cached native ad settings have expired, stores the
 * response JSON in that cache and then tells registered listeners. A single shared instance is
 * used, and `requestAds` is synchronized. A flag keeps a second task from being enqueued while one
 * is pending. The task callback clears that flag on every outcome. Listeners are notified both on
 * a cache hit and after a result arrives, but not after an error or a cancel.
 */
package com.renvivel.ycf.utility.ads;

import com.pf.common.utility.Log;
import com.renvivel.ycf.cache.CacheConfigs;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetAdsTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetAdsResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdNetworkUtility {

    public interface Listener {
        void onAdsChanged();
    }

    /**
     * Created lazily by `getInstance`, which is synchronized so that concurrent first calls cannot
     * build two instances.
     */
    private static AdNetworkUtility instance;

    public static synchronized AdNetworkUtility getInstance() {
        if (instance == null) {
            instance = new AdNetworkUtility();
        }
        return instance;
    }

    /**
     * Set just before the task is enqueued and cleared in each of the three callbacks. While it is
     * true, `requestAds` logs and returns without sending anything.
     */
    private boolean requestInFlight = false;
    /**
     * A `LinkedHashSet` ignores duplicate registrations and notifies listeners in the order they
     * were added.
     */
    private final Set<Listener> listeners = new LinkedHashSet<Listener>();

    public void addListener(Listener listener) {
        synchronized (listeners) {
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }
    }

    public synchronized void requestAds() {
        // A valid cache needs no request, but listeners are still notified, so a caller always
        // gets `onAdsChanged` for a cache hit.
        if (!CacheConfigs.nativeAdCache.isExpired()) {
            notifyListeners();
            Log.i("AdNetworkUtility", "Use cache, no need to send request");
            return;
        }

        if (requestInFlight) {
            Log.i("AdNetworkUtility", "Request is processing");
            return;
        }

        Log.i("AdNetworkUtility", "Need to request FB permission from server");
        // The flag is set before enqueueing, so a call made during the network round trip sees it
        // and returns early.
        requestInFlight = true;

        final GetAdsTask request = new GetAdsTask(new GetAdsTask.Callback() {
            @Override public void onResult(GetAdsResponse result) {
                requestInFlight = false;
                // Only a response whose `ads` and `ads.result` are both non-null is stored. In
                // every other case the cache stays as it was, so the next `requestAds` sends
                // again.
                if (result != null) {
                    if (result.ads != null) {
                        if (result.ads.result != null) {
                            final String json = result.ads.toString();
                            Log.i("AdNetworkUtility", "The result list is " + json);
                            CacheConfigs.nativeAdCache.store(json);
                        } else {
                            Log.i("AdNetworkUtility", "The result list is null");
                        }
                    } else {
                        Log.i("AdNetworkUtility", "Can't get FBAds response from server");
                    }
                } else {
                    Log.i("AdNetworkUtility", "Response is null");
                }
                // Runs for every result, stored or not, so listeners always hear back after a
                // completed request. `onError` and `onCancel` do not notify.
                notifyListeners();
            }

            @Override public void onError(TaskFailure error) {
                requestInFlight = false;
                Log.e("AdNetworkUtility", "Response error :" + error);
            }

            @Override public void onCancel(Void result) {
                requestInFlight = false;
                Log.e("AdNetworkUtility", "Cancel");
            }
        });
        NetworkManager.getInstance().enqueueTask(request);
    }

    private void notifyListeners() {
        synchronized (listeners) {
            for (Listener listener : listeners) listener.onAdsChanged();
        }
    }

}
