/*
 * Reports a BC_Message event with operation, user type, sticker series and version, and, when
 * tracking is not restricted, also logs a smaller operation-plus-locale event through EventLogger.
 * A static source, set beforehand with setSource, is added only for share_photo and share_video
 * and is cleared after each event.
 */
package com.torletro.beautycircle.controller.clflurry;

import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.utility.EventLogger;
import com.pf.common.AppContext;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class BC_MessageEvent extends AnalyticsEvent {

    /**
     * Static, so it is shared by all instances and must be set just before the share event it
     * belongs to.
     */
    static private String source = "";
    public BC_MessageEvent(String operation) {
        this(operation, null);
    }

    public enum Source {
        YMK("ymk"),
        YCF("ycf"),
        OTHERS("others");

        private final String sourceName;

        Source(String sourceName) {
            this.sourceName = sourceName;
        }

        public String getSourceName() {
            return sourceName;
        }

        public static Source fromValue(String sourceName) {
            for (Source f : Source.values()) {
                if (f.getSourceName().equals(sourceName)) {
                    return f;
                }
            }
            return OTHERS;
        }
    }

    public static void setSource(String source) {
        BC_MessageEvent.source = source;
    }


    public BC_MessageEvent(String operation, String sticker_series) {
        // Define BC_Message
        super("BC_Message");
        // Set operation
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        // user_type is omitted when there is no user info, and reported as the text null when the
        // user type itself is null.
        if (AccountManager.getUserInfo() != null) {
            params.put("user_type", AccountManager.getUserInfo().userType != null ? AccountManager.getUserInfo().userType : "null");
        }
        params.put("sticker_series", sticker_series);

        if("share_photo".equals(operation) || "share_video".equals(operation)) {
            params.put("source", source);
        }
        // Set version
        params.put("ver", "8");
        // This second log carries only operation and Locale, not the full params map.
        if (!AppContext.isTrackingRestricted()) {
            Map<String, String> params_str = new HashMap<>();
            params_str.put("operation", operation);
            params_str.put("Locale", AccountManager.getLocale());
            EventLogger.logEvent("BC_Message", params_str);
        }
        setParams(params);
        addCommonParamsAndReport();
        // Cleared after reporting so that a source set for one share event does not carry into the
        // next one.
        setSource("");
    }
}
