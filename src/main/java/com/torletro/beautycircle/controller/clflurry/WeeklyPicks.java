/*
 * Reports a "BC_Weekly_Picks" event with the operation, an optional post id, whether a user is
 * signed in, and version "1".
 */
package com.torletro.beautycircle.controller.clflurry;

import android.text.TextUtils;

import app.analytics.AnalyticsEvent;

import com.torletro.beautycircle.utility.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class WeeklyPicks extends AnalyticsEvent {
    public WeeklyPicks(String operation, String postId) {
        super("BC_Weekly_Picks");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        // A null or empty post id leaves postID out.
        if (!TextUtils.isEmpty(postId))
            params.put("postID", postId);
        // "yes" when AccountManager returns user info, otherwise "no".
        params.put("sign_in", (AccountManager.getUserInfo() == null) ? "no" : "yes");
        params.put("ver", "1");
        setParams(params);
        addCommonParamsAndReport();
    }
}
