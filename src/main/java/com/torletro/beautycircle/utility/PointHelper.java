/*
 * Keeps the list of point-earning action types for the signed-in account, with how many times each
 * was recorded today, in one PointCache held by the single INSTANCE. That cache is read from
 * CacheDatabase as JSON when INSTANCE is first created. It is written back under the same key
 * after each counted action, each mergeCreditTypes call with types, and each removeRecord that
 * changes a count. Server types reach the cache through fetchCredit, which hands the response to
 * mergeCreditTypes. Counts return to zero once 24 hours have passed since cacheTimeStamps, checked
 * lazily by incrementCount, removeRecord, canRecord and mergeCreditTypes.
 */
package com.torletro.beautycircle.utility;

import com.torletro.beautycircle.model.network.CreditRequests;
import com.google.common.util.concurrent.FutureCallback;
import com.renvivel.model.Model;
import com.torletro.beautycircle.model.Credit;
import com.pf.common.database.CacheDatabase;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.PromisedTask;
import ui.utility.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Save the credit time stamps & types here.
 */
public enum PointHelper {
    INSTANCE;

    private final PointCache pointCache;

    PointHelper() {
        // Restores the cache saved by earlier runs. A fresh cache has no types yet, so its first
        // lookup through findPointAction will trigger fetchCredit.
        final String pointCacheJson = CacheDatabase.getInstance().get("CUSTOM_KEY_POINT_CACHE");
        if (pointCacheJson != null) {
            pointCache = Model.fromJson(PointCache.class, pointCacheJson);
        } else {
            pointCache = new PointCache();
            pointCache.cacheTimeStamps = pointCache.startOfToday();
        }
    }

    public void syncPoints() {
        // Called before the asynchronous feature check, so it runs on every sync whatever the
        // result.
        PointManager.onShareChanged(false);

        FutureUtils.addCallback(FeatureStubs.pointSystemNotSupported(), new FutureCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean notSupported) {
                if (Boolean.TRUE.equals(notSupported) && pointCache != null) {
                    // Zeroes counts in memory only; the change reaches storage at the next write
                    // of the cache.
                    pointCache.resetCounts();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Ignore
            }
        });
    }

    public void fetchCredit(final String token) {
        // Without a token no request is sent and the cached types stay as they are.
        if (token == null) {
            return;
        }

        FutureUtils.addCallback(FeatureStubs.pointSystemNotSupported(), new FutureCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean notSupported) {
                if (Boolean.TRUE.equals(notSupported)) {
                    // The "Info" credit request runs only when the stub reports TRUE. Its types
                    // are then merged into the cache, which also persists it.
                    CreditRequests.requestCredit("Info", AccountManager.getUserId(), token)
                            .done(new PromisedTask.TaskCallback<Credit.CreditResponse>() {
                                @Override
                                protected void onResponse(Credit.CreditResponse response) {
                                    PointHelper.this.mergeCreditTypes(response.types);
                                }
                            });
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Ignore
            }
        });
    }

    public PointCache getPointCache() {
        return pointCache;
    }

    /**
     * Replaces the whole type list, so every action starts with currentCount 0, and restarts the
     * daily window at today's midnight. A null or empty list leaves the cache untouched. It does
     * not write to storage; mergeCreditTypes does that after calling it.
     */
    public void initPointTypes(List<Credit.Type> pointTypes) {
        if (pointTypes != null && !pointTypes.isEmpty()) {
            pointCache.pointTypes = new ArrayList<>();
            for (Credit.Type pType : pointTypes) {
                PointAction pointAction = new PointAction();
                pointAction.codeName = pType.codeName;
                pointAction.dailyLimit = pType.limit;
                pointAction.amount = pType.amount;
                pointCache.pointTypes.add(pointAction);
            }
            pointCache.cacheTimeStamps = pointCache.startOfToday();
        }
    }

    public void recordPointAction(final PointActionSetting pointAction, final Long amount, final boolean isOnlyRecord) {
        // The token is checked here to skip the asynchronous check when signed out. It is checked
        // again in the callback because the account can sign out meanwhile.
        if (AccountManager.getAccountToken() == null) {
            return;
        }

        FutureUtils.addCallback(FeatureStubs.pointSystemNotSupported(), new FutureCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean notSupported) {
                if (!Boolean.TRUE.equals(notSupported) || AccountManager.getAccountToken() == null) {
                    return;
                }

                // Credit listeners are told on every call that passes the checks, including
                // record-only ones.
                RefreshManager.creditEvent.notifyListeners(null);
                // With isOnlyRecord set, nothing is counted, no dialog is shown and nothing is
                // stored.
                if (!isOnlyRecord) {
                    if (pointCache.canRecord(pointAction.getCodeName())) {
                        // Actions with a first hint pass their preference key and message to
                        // showPointDialog; the others go through checkPointHint.
                        if (pointAction.isNeedShowFirstHint()) {
                            PointManager.showPointDialog(pointAction.getPrefKey(), pointAction.getMessageId());
                        } else {
                            PointManager.checkPointHint();
                        }
                        pointCache.incrementCount(pointAction.getCodeName());
                        CacheDatabase.getInstance().put("CUSTOM_KEY_POINT_CACHE", Model.toJson(pointCache));
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Ignore
            }
        });
    }

    /**
     * Updates limits and amounts of known types in place, so today's currentCount is kept. It adds
     * new types, then drops cached types absent from the new list. Example: cached [LikePost,
     * FollowUser] merged with [LikePost, CreatePost] keeps LikePost's count, adds CreatePost at 0
     * and removes FollowUser. A cache missing its list or timestamp is rebuilt by initPointTypes
     * instead. Null or empty input changes nothing and writes nothing.
     */
    public void mergeCreditTypes(List<Credit.Type> newPointTypes){
        if(newPointTypes != null && !newPointTypes.isEmpty()) {
            if(pointCache.pointTypes != null && pointCache.cacheTimeStamps != null) {
                for (Credit.Type pType : newPointTypes) {
                    PointAction existPointAction = pointCache.findPointAction(pType.codeName);
                    if (existPointAction != null) {
                        existPointAction.dailyLimit = pType.limit;
                        existPointAction.amount = pType.amount;
                    } else {
                        PointAction newPointAction = new PointAction();
                        newPointAction.codeName = pType.codeName;
                        newPointAction.dailyLimit = pType.limit;
                        newPointAction.amount = pType.amount;
                        pointCache.pointTypes.add(newPointAction);
                    }
                }

                // Remove unregistered actions
                ArrayList<PointAction> pointActions = new ArrayList<>(pointCache.pointTypes);
                for (PointAction pAction : pointActions) {
                    boolean found = false;
                    for (Credit.Type pType : newPointTypes) {
                        final String pointCodeName = pType.codeName;
                        if (pointCodeName != null && pointCodeName.equals(pAction.codeName)) {
                            found = true;
                        }
                    }
                    if (!found) {
                        pointCache.pointTypes.remove(pointCache.pointTypes.indexOf(pAction));
                    }
                }
                // Counts left from an earlier day are cleared only after the merge, so kept
                // entries also start at 0 when the window has passed.
                pointCache.resetIfExpired();
            }else{
                initPointTypes(newPointTypes);
            }
            // Stores after both branches, so a cache freshly built by initPointTypes is saved as
            // well.
            CacheDatabase.getInstance().put("CUSTOM_KEY_POINT_CACHE", Model.toJson(pointCache));
        }
    }

    /**
     * Serializable state behind the INSTANCE: the start of the current 24-hour counting window and
     * the known action types with their counts.
     */
    public static class PointCache extends Model {
        public Long cacheTimeStamps;
        public ArrayList<PointAction> pointTypes;

        private void resetIfExpired() {
            if (isExpired()) {
                resetCounts();
            }
        }

        /**
         * With no types the timestamp is left unchanged as well; otherwise every count goes to 0
         * and the window restarts at today's midnight.
         */
        private void resetCounts() {
            if (pointTypes == null || pointTypes.isEmpty()) {
                return;
            }

            for (PointAction pointAction : pointTypes) {
                pointAction.currentCount = 0;
            }
            cacheTimeStamps = startOfToday();
        }

        /**
         * Clears hours, minutes and seconds of the current local time; milliseconds are left as
         * they were.
         */
        private long startOfToday() {
            final Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            return c.getTimeInMillis();
        }

        private boolean isExpired() {
            // Window length is a fixed 24 hours from cacheTimeStamps. For example, a window
            // started at 00:00 on one day expires at 00:00 on the next.
            final Long expiredTime = System.currentTimeMillis() - Defaults.unboxLong(cacheTimeStamps);
            return expiredTime >= TimeUnit.HOURS.toMillis(24);
        }

        /**
         * Unknown code names are ignored. Callers persist the cache afterwards, as
         * recordPointAction does.
         */
        public void incrementCount(final String codeName) {
            resetIfExpired();
            PointAction pointAction = findPointAction(codeName);
            if (pointAction == null) {
                return;
            }
            pointAction.currentCount++;
        }

        /**
         * Takes back one recorded action of today (e.g. a follow that was undone), and stores the
         * counts. Unknown code names and counts at 0 are left alone.
         */
        public void removeRecord(final String codeName) {
            resetIfExpired();
            PointAction pointAction = findPointAction(codeName);
            if (pointAction == null || pointAction.currentCount <= 0) {
                return;
            }
            pointAction.currentCount--;
            // Unlike incrementCount, this stores the cache itself.
            CacheDatabase.getInstance().put("CUSTOM_KEY_POINT_CACHE", Model.toJson(this));
        }

        public PointAction findPointAction(final String codeName) {
            if (pointTypes == null || pointTypes.isEmpty()) {
                // Starts an asynchronous fetch when no types are cached. The search below still
                // runs on the current list, so this call returns null until the fetch has merged
                // types.
                PointHelper.INSTANCE.fetchCredit(AccountManager.getAccountToken());
            }

            if (pointTypes != null) {
                for (PointAction pointAction : pointTypes) {
                    if (pointAction.codeName.equals(codeName)) {
                        return pointAction;
                    }
                }
            }

            return null;
        }

        /**
         * Returns true whether or not a matching type exists. For a known type it also shows a
         * debug toast with today's count, after any expired counts have been cleared.
         */
        public boolean canRecord(final String codeName) {
            resetIfExpired();
            PointAction pointAction = findPointAction(codeName);

            if (pointAction == null) {
                return true;
            }

            ToastUtils.showDebug("Type:" + pointAction.codeName + " currentCount: " + pointAction.currentCount);
            return true;
        }
    }

    /**
     * One action type. codeName, amount and dailyLimit come from the server's Credit.Type;
     * currentCount is counted locally within the current window.
     */
    public static class PointAction extends Model {
        public String codeName;
        public Long amount;
        public Long dailyLimit;
        public int currentCount;
    }
}
