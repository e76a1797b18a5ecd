/*
 * Gathers parameters for the YMK_Click_FeatureRoom_PromotionButton event in an EventBuilder map
 * and reports them through send. Callers seed the builder with an existing map, may set browser
 * type and loading status, and may call recordTimeDiff to measure the time since a stored
 * timestamp value. The private constructor copies that map, adds a fixed version and the page
 * name, drops the raw timestamp and passes the result to setParams.
 */
package com.torletro.beautycircle.controller.clflurry;

import android.text.TextUtils;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class BC_ClickFeatureRoomPromotionButtonEvent extends AnalyticsEvent {

    public enum Page {
        LIVE_CAM("livecam"),
        FEATURE_ROOM("featureroom");

        /**
         * String reported as the page parameter.
         */
        final String name;

        Page(String name) {
            this.name = name;
        }
    }

    public enum BrowserType {
        WEBVIEWER("webviewer"),
        CHROMETAB("chrometab");

        private final String mName;

        BrowserType(String name) {
            mName = name;
        }
    }

    public enum BrowserStatus {
        LAUNCHED("launched"),
        LOADING("loading"),
        LOADED("loaded"),
        UNDEFINED("undefined");

        private final String mName;

        BrowserStatus(String name) {
            mName = name;
        }

        public static BrowserStatus fromValue(String value) {
            BrowserStatus rValue = UNDEFINED;

            // Checks every constant without breaking; the names differ, so at most one matches,
            // and a null or unknown value gives UNDEFINED.
            for (BrowserStatus status : BrowserStatus.values()) {
                if (status.mName.equals(value)) {
                    rValue = status;
                }
            }

            return rValue;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder(Map<String, String> params) {
            // Copies the caller's map, so later setters leave it unchanged; the map passed in must
            // not be null.
            this.params.putAll(params);
        }

        public BrowserStatus getLoadingStatus() {
            return BrowserStatus.fromValue(this.params.get("loading_status"));
        }

        public void send() {
            new BC_ClickFeatureRoomPromotionButtonEvent(this).addCommonParamsAndReport();
        }

        public EventBuilder setLoadingStatus(BrowserStatus loadingStatus) {
            this.params.put("loading_status", loadingStatus.mName);
            return this;
        }

        public EventBuilder setBrowserType(BrowserType browserType) {
            this.params.put("browser_type", browserType.mName);
            return this;
        }

        public EventBuilder recordTimeDiff() {
            long now = System.currentTimeMillis();
            String timestamp = params.get("timestamp");

            // The timestamp is a millisecond count stored as text; for example, a stored 1000 with
            // now at 4500 stores diff_time 3500 and replaces timestamp with 4500, so a second call
            // measures from the first.
            if (timestamp != null && !TextUtils.isEmpty(timestamp)) {
                try {
                    // A non-numeric value throws before either put, so both keys stay as they
                    // were.
                    Long past = Long.parseLong(timestamp);
                    params.put("timestamp", String.valueOf(now));
                    params.put("diff_time", String.valueOf((now - past)));
                } catch (Exception e) {
                    // do nothing HAHAHAHA
                }
            }

            return this;
        }
    }

    private BC_ClickFeatureRoomPromotionButtonEvent(EventBuilder eventBuilder) {
        super("YMK_Click_FeatureRoom_PromotionButton");
        Map<String, String> params = new HashMap<>();
        params.putAll(eventBuilder.params);
        params.put("ver","7");
        params.put("page", BC_ClickFeatureRoomPromotionButtonEvent.page.name);
        // The reported copy drops timestamp but keeps diff_time; the builder's own map still holds
        // timestamp.
        params.remove("timestamp");
        setParams(params);
    }

    /**
     * Not reassigned within this class, so every event reports the FEATURE_ROOM page.
     */
    private static Page page = Page.FEATURE_ROOM;
}
