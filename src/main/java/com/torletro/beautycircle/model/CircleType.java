/*
 * Describes one circle type and loads the full set from the network in pages. Each page is cached
 * per (offset, count) pair, and the cache is cleared when the account changes. fetchCircleTypes
 * lets only one network request run at a time: callers that miss the cache are queued, and the
 * queue runs when that request ends. fetchAllCircleTypes walks the pages through fetchCircleTypes
 * and merges them. listCircleTypes and findByDefaultType both build on that merged result.
 */
package com.torletro.beautycircle.model;

import android.net.Uri;
import android.util.Pair;

import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkCircle;
import com.torletro.beautycircle.model.network.NetworkUtils;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class CircleType extends Model {

    /**
     * Possible values of defaultType, the field that findByDefaultType compares against.
     */
    public final static String NONE = "NONE";
    public final static String R_ON = "R_ON";
    public final static String W_ON = "W_ON";
    public final static String WR_ON = "WR_ON";
    /**
     * circle type id
     */
    public Long id = null;
    /**
     * the last modify time.
     */
    public Date lastModified = null;
    /**
     * circle type name
     */
    public String circleTypeName = null;
    /**
     * circle type icon uri
     */
    public Uri iconUrl = null;
    /**
     * circle type image uri
     */
    public Uri imgUrl = null;
    /**
     * default types are: NONE, R_ON, W_ON, WR_ON
     */
    public String defaultType = null;

    public String gAttr;

    /**
     * Runs in the background and blocks on each page in turn. The first page object becomes the
     * result, and later pages are appended to its results list. It returns null when the first
     * page is null or has no results.
     */
    public static PromisedTask<?, ?, NetworkUtils.PageResult<CircleType>> fetchAllCircleTypes() {
        return new PromisedTask<Void, Void, NetworkUtils.PageResult<CircleType>>() {
            @Override
            protected NetworkUtils.PageResult<CircleType> doInBackground(Void param) {
                NetworkUtils.PageResult<CircleType> result = null;
                try {
                    int offset = 0;
                    // Fixed page size, so a page holding fewer than 20 results marks the end of
                    // the data.
                    int count = 20;
                    NetworkUtils.PageResult<CircleType> pageResult = fetchCircleTypes(offset, count).get();
                    if (pageResult != null && pageResult.results != null) {

                        while (pageResult != null && pageResult.results != null) {

                            if (result == null) {
                                result = pageResult;
                            } else {
                                result.results.addAll(pageResult.results);
                                // totalSize is replaced by the value from the latest page, so the
                                // end check below uses the newest count.
                                result.totalSize = pageResult.totalSize;
                            }

                            // A short page ends the walk. Example: with 45 types the pages hold
                            // 20, 20 and 5, so the loop stops after the third page.
                            if (pageResult.results.size() < count) {
                                break;
                            }

                            // Saves one request when the total is an exact multiple of the page
                            // size. With 40 types, 40 >= 40 after the second page, so no empty
                            // third page is fetched.
                            if (result.results.size() >= result.totalSize) {
                                break;
                            }

                            offset = offset + count;
                            pageResult = fetchCircleTypes(offset, count).get();
                        }
                    }
                } catch (Exception e) {
                    // On an exception the pages merged so far are returned, or null if none were.
                    e.printStackTrace();
                }
                return result;
            }
        }.execute(null);
    }

    /** All circle types (fetchAllCircleTypes) as a list result. */
    public static PromisedTask<?, ?, ListResult<CircleType>> listCircleTypes() {
        return fetchAllCircleTypes().then(new PromisedTask<NetworkUtils.PageResult<CircleType>, Void, ListResult<CircleType>>() {
            @Override
            protected ListResult<CircleType> run(NetworkUtils.PageResult<CircleType> page) {
                ListResult<CircleType> list = new ListResult<>();
                // A null page yields a ListResult whose fields are left at their defaults.
                if (page != null) {
                    list.totalSize = page.totalSize;
                    list.results = page.results;
                }
                return list;
            }
        });
    }


    /**
     * One queue is shared by every offset and count. Each queued task, when run, reads the cache
     * for its own key, fetching that key first when it is not the one the queue's request loads.
     */
    private static final ArrayList<PromisedTask<?, ?, NetworkUtils.PageResult<CircleType>>> pendingLoaders = new ArrayList<PromisedTask<?, ?, NetworkUtils.PageResult<CircleType>>>();
    /**
     * Once set, this stays true, so the account listener is registered only on the first cache
     * miss.
     */
    private static boolean loading = false;
    /**
     * The key of the page that the queue's single network request is loading.
     */
    private static Pair<Integer, Integer> loadingKey = null;

    /**
     * Read by background tasks outside the pendingLoaders lock, so it needs a concurrent map.
     */
    private static Map<Pair<Integer, Integer>, NetworkUtils.PageResult<CircleType>> circleTypeCache = new ConcurrentHashMap<Pair<Integer, Integer>, NetworkUtils.PageResult<CircleType>>();

    /**
     * Clearing the cache makes the next call for any page go back to the network.
     */
    private static AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onAccountChanged(UserInfo user) {
            circleTypeCache.clear();
        }
    };

    /**
     * On a cache hit this returns an already executed task that reads the cache. On a miss it
     * returns a queued task that is executed only after the queue's request finishes.
     */
    public static PromisedTask<?, ?, NetworkUtils.PageResult<CircleType>> fetchCircleTypes(final Integer offset, final Integer count) {
        final Pair<Integer, Integer> key = new Pair<Integer, Integer>(offset, count);
        if (circleTypeCache.isEmpty() || !circleTypeCache.containsKey(key)) {
            PromisedTask<?, ?, NetworkUtils.PageResult<CircleType>> task = null;
            synchronized (pendingLoaders) {
                if (!loading) {
                    loading = true;
                    AccountManager.addListener(accountListener);
                }
                // The caller that finds the queue empty fixes loadingKey, so its own page is the
                // one being requested.
                if (pendingLoaders.isEmpty()) {
                    loadingKey = key;
                }
                // A caller with another key while a request is pending, such as (20, 20) queued
                // behind (0, 20), gets ownRequest false and fetches its page inside its task.
                final boolean ownRequest = key.equals(loadingKey);
                task = new PromisedTask<Void, Void, NetworkUtils.PageResult<CircleType>>() {
                    @Override
                    protected NetworkUtils.PageResult<CircleType> doInBackground(Void param) {
                        // Skips the network when an earlier task or request has already cached
                        // this key.
                        if (!ownRequest && !circleTypeCache.containsKey(key)) {
                            try {
                                NetworkUtils.PageResult<CircleType> pageResult = (NetworkUtils.PageResult) NetworkCircle.listCircleTypes(offset, count).get();
                                if (pageResult != null) {
                                    circleTypeCache.put(key, pageResult);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Returns null if neither this task nor the shared request stored a page
                        // for the key.
                        return circleTypeCache.get(key);
                    }
                };
                pendingLoaders.add(task);
                // Only the first waiting task starts the request; the rest run when it finishes.
                if (pendingLoaders.size() == 1) {
                    // Because the queue was empty, offset and count here match loadingKey.
                    NetworkCircle.listCircleTypes(offset, count).done(new PromisedTask.Callback() {
                        @Override
                        protected void onSuccess(Object result) {
                            handleResult((NetworkUtils.PageResult) result);
                        }

                        protected void handleResult(NetworkUtils.PageResult<CircleType> pageResult) {
                            // On error or cancel nothing is cached, so queued tasks for the request's
                            // key return null. Unlike CampaignGroup, the queue is still run and
                            // cleared.
                            if (pageResult != null) {
                                circleTypeCache.put(key, pageResult);
                            }

                            // Running and clearing the queue under the lock means a caller that
                            // arrives afterwards finds the queue empty and starts a new request.
                            synchronized (pendingLoaders) {
                                for (@SuppressWarnings("rawtypes")
                                         PromisedTask j : pendingLoaders) {
                                    j.execute(null);
                                }
                                pendingLoaders.clear();
                            }
                        }

                        @Override
                        public void onError(int errCode) {
                            super.onError(errCode);
                            handleResult(null);
                        }

                        @Override
                        public void onCancelled() {
                            super.onCancelled();
                            handleResult(null);
                        }
                    });
                }
            }

            // The miss path returns the task without executing it; handleResult does that.
            return task;
        } else {
            // Cached path: the task only looks up the stored page.
            return new PromisedTask<Void, Void, NetworkUtils.PageResult<CircleType>>() {
                @Override
                protected NetworkUtils.PageResult<CircleType> doInBackground(Void param) {
                    return circleTypeCache.get(key);
                }
            }.execute(null);
        }
    }

    /**
     * Gives the first circle type whose defaultType equals the name, or null if none match. A
     * missing page or result list also reports an error with a fixed code.
     */
    public static PromisedTask<?, Void, CircleType> findByDefaultType(final String defaultTypeName) {
        return fetchAllCircleTypes().then(new PromisedTask<NetworkUtils.PageResult<CircleType>, Void, CircleType>() {
                                           @Override
                                           protected CircleType doInBackground(NetworkUtils.PageResult<CircleType> param) {
                                               if (param != null && param.results != null) {
                                                   for (CircleType circleType : param.results) {
                                                       if (circleType != null && circleType.defaultType != null && circleType.defaultType.equals(defaultTypeName)) {
                                                           return circleType;
                                                       }
                                                   }
                                               } else {
                                                   this.reportError(-2147483645);
                                               }

                                               return null;
                                           }
                                       }
        );
    }
}
