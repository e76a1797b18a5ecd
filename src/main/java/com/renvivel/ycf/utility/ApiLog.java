package com.renvivel.ycf.utility;

import com.pf.common.utility.Log;

import org.json.JSONObject;

/**
 * Debug log of the server API calls: when a call's answer arrived and what the answer said.
 */
public final class ApiLog {
    private static final String TAG = "ApiLog";

    private ApiLog() {
    }

    public static void logEnd(String apiName) {
        Log.d(TAG, "[" + apiName + "] end");
    }

    /** A null response is logged as "null". */
    public static void logResponse(String apiName, JSONObject response) {
        Log.d(TAG, "[" + apiName + "] response: " + response);
    }
}
