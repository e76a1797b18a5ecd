/*
 * Records BC_Live_Video events and keeps two static values beside them. One is the sources label
 * sent with every event, which is "Others" until setSources changes it. The other is the last time
 * passed to elapsedSinceLast.
 */
package com.torletro.beautycircle.controller.clflurry;

import android.text.TextUtils;

import com.torletro.beautycircle.utility.AccountManager;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class LiveVideoEvent extends AnalyticsEvent {

    public static final String EVENT_TAG = "BC_Live_Video";
    public static final String VERSION = "9";
    private static Map<Long, Long> timestampList = new HashMap<>();
    private static String sources = "Others";
    private static long lastTimestamp = -1;

    public LiveVideoEvent(String productBtn, long diffTime, long live_id, String loadingStatus) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<>();
        params.put("sources", sources);
        params.put("live_id", String.valueOf(live_id));

        params.put("product_btn", productBtn);
        // loading_status is omitted when null or empty, and diff_time only when exactly 0, so
        // negative differences are still sent.
        if (!TextUtils.isEmpty(loadingStatus)) {
            params.put("loading_status", loadingStatus);
        }

        if (diffTime != 0) {
            params.put("diff_time", String.valueOf(diffTime));
        }

        params.put("ver", VERSION);

        // user_account appears only when AccountManager.getUserId() returns non-null.
        Long account = AccountManager.getUserId();
        if (account != null) {
            params.put("user_account", String.valueOf(account));
        }

        setParams(params);
        addCommonParamsAndReport();
    }

    /**
     * Returns the gap since the previous call and stores currentTime for the next one. The first
     * call subtracts the initial -1, so 1000 yields 1001, and a following 1500 yields 500.
     */
    public static long elapsedSinceLast(long currentTime) {
        long elapsed = currentTime - lastTimestamp;
        lastTimestamp = currentTime;
        return elapsed;
    }

    public static void setSources(String sources) {
        LiveVideoEvent.sources = sources;
    }
}
