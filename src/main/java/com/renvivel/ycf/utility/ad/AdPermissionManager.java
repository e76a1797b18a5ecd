/*
 * Singleton that refreshes the server ad configuration held in CacheManager.AdCache and tells
 * registered listeners when fresh or cached config is available. requestPermission does one of
 * three things: it notifies at once when the cache is unexpired, returns while a request is
 * already in flight, or enqueues a GetAdsTask whose result callback saves the config and notifies.
 * Listeners stay registered across notifications until removeListener is called.
 */
package com.renvivel.ycf.utility.ad;

import com.renvivel.ycf.cache.CacheManager;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetAdsResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetAdsTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.pf.common.utility.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdPermissionManager {

    private static AdPermissionManager instance;
    /**
     * Insertion order is kept and duplicates collapse; this set has its own lock, separate from
     * the instance lock that requestPermission holds.
     */
    private final Set<PermissionListener> listeners = new LinkedHashSet<PermissionListener>();
    /**
     * Volatile because the task callbacks clear it outside any lock.
     */
    private volatile boolean requesting = false;

    public static synchronized AdPermissionManager getInstance() {
        if (instance == null) {
            instance = new AdPermissionManager();
        }
        return instance;
    }

    private void notifyListeners() {
        synchronized (listeners) {
            // The lock is held while callbacks run, so onChanged must not add or remove listeners
            // during the loop.
            for (PermissionListener listener : listeners) {
                listener.onChanged();
            }
        }
    }

    public void addListener(PermissionListener l) {
        synchronized (listeners) {
            if (l != null) {
                listeners.add(l);
            }
        }
    }

    public void removeListener(PermissionListener l) {
        synchronized (listeners) {
            if (l != null) {
                listeners.remove(l);
            }
        }
    }

    public synchronized void requestPermission() {
        boolean needsReload = CacheManager.AdCache.isExpired();
        if (!needsReload) {
            notifyListeners();
            Log.d("AdNetworkUtility", "Use cache, no need to send request");
            return;
        }

        // A second call during a request returns silently; its listeners hear from the pending
        // request's onResult, not from this call.
        if (requesting) {
            Log.d("AdNetworkUtility", "Request is processing");
            return;
        }

        Log.d("AdNetworkUtility", "Need to request FB permission from server");

        requesting = true;

        // send request to server
        NetworkManager.getInstance().enqueueTask(new GetAdsTask(new GetAdsTask.Callback() {
                @Override
                public void onCancel(Void result) {
                    // Cancel and error only reset the flag; listeners are not notified on these
                    // paths.
                    requesting = false;
                    Log.i("AdNetworkUtility", "Cancel");
                }

                @Override
                public void onError(TaskFailure err) {
                    requesting = false;
                    Log.i("AdNetworkUtility", "Response error :" + err);
                }

                @Override
                public void onResult(GetAdsResponse res) {
                    requesting = false;
                    final GetAdsResponse.Ads ads;
                    if (res != null) {
                        ads = res.ads;
                        if (ads != null) {
                            if (ads.result != null) {
                                final String resTxt = ads.toString();
                                Log.d("AdNetworkUtility", "The result list is " + resTxt);
                                CacheManager.AdCache.save(resTxt);
                            } else {
                                Log.d("AdNetworkUtility", "The result list is null");
                            }
                        } else {
                            Log.d("AdNetworkUtility", "Can't get FBAds response from server");
                        }
                    } else {
                        Log.d("AdNetworkUtility", "Response is null");
                    }

                    // Listeners are notified after every result, even when nothing was saved, so
                    // they must re-read the cache themselves.
                    notifyListeners();
                }

            }));
    }

    public interface PermissionListener {

        void onChanged();

    }

}
