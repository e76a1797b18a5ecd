/*
 * Reports a BC_CreatePost_From_Usage event whose keys depend on the operation. It draws on two
 * static values, fromItem and secondItem, that callers set beforehand through setFromItem and
 * setSecondItem. Because they are static, they carry over to every later event until changed.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class BC_CreatePost_From_UsageEvent  extends AnalyticsEvent{

    static private String fromItem = "rootmenu";
    static private String secondItem = "photo";
    public BC_CreatePost_From_UsageEvent(String operation) {
        this(operation, null, null);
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

        /**
         * Unknown or null names fall back to OTHERS.
         */
        public static Source fromValue(String sourceName) {
            for (Source f : Source.values()) {
                if (f.getSourceName().equals(sourceName)) {
                    return f;
                }
            }
            return OTHERS;
        }
    }

    public static void setFromItem(String fromItem) {
        BC_CreatePost_From_UsageEvent.fromItem = fromItem;
    }


    public static void setSecondItem(String secondItem) {
        BC_CreatePost_From_UsageEvent.secondItem = secondItem;
    }




    /**
     * @param operation Required. e.g. 'click', 'create_success'.
     * @param source    Only available when operation is "create_success"  e.g. 'ymk', 'ycf', 'others'.
     */
    public BC_CreatePost_From_UsageEvent(String operation, String source, String media) {
        super("BC_CreatePost_From_Usage");
        // Set operation
        Map<String, String> params = new HashMap<>();
        // Three shapes: any other operation reports operation and item, plus 2nd_item unless it is
        // click; create_success with both source and media reports from and media, plus source
        // only when fromItem is share; create_success missing either reports just from.
        if (!"create_success".equals(operation)) {
            params.put("operation", operation);
            // this.fromItem reads the shared static field, not per-instance state.
            params.put("item", this.fromItem);
            if(!"click".equals(operation)){
                params.put("2nd_item", this.secondItem);
            }
        } else if (source != null && media != null) {
            params.put("from", this.fromItem);
            if("share".equals(this.fromItem)){
                params.put("source", source);
            }
            params.put("media", media);
        } else {
            params.put("from", this.fromItem);
        }

        // Set version
        params.put("ver", "5");
        setParams(params);
        // Runs inside the constructor, so constructing the object is what triggers the report.
        addCommonParamsAndReport();
    }
}
