/*
 * Sends YCF_Setting events only through its nested trackers, since the constructor is private. One
 * tracker reports the milliseconds elapsed since it was created, and the other reports a fixed
 * Operation. Each call builds a fresh map, and the constructor adds ver=3 before building the
 * event.
 */
package com.renvivel.ycf.clflurry;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class YCF_SettingEvent extends EventRecord {

    private YCF_SettingEvent(Map<String, String> tempParams) {
        super("YCF_Setting");
        tempParams.put("ver", "3");
        buildParameters(tempParams);
    }

    public enum Operation {
        MY_FUN_FILTERS("my_fun_filters"),
        SHOW("show");

        private final String operation;

        Operation(String operation) {
            this.operation = operation;
        }

        public void addParams(Map<String, String> params) {
            params.put("operation", operation);
        }
    }

    public static final class SettingStaytimeTracker {
        private final long startTime;

        public SettingStaytimeTracker() {
            // Captured once at construction, so each sendStaytime call reports the total time
            // since then, not the time since the previous send.
            startTime = System.nanoTime();
        }

        public void sendStaytime() {
            final Map<String, String> params = new HashMap<>();
            params.put("staytime", String.valueOf(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime)));
            new YCF_SettingEvent(params).send();
        }
    }

    public static final class SettingOperationTracker {
        private final Operation operation;

        public SettingOperationTracker(Operation operation) {
            this.operation = operation;
        }

        /**
         * Repeated calls send the same operation each time, with a new map.
         */
        public void sendOperation() {
            final Map<String, String> params = new HashMap<>();
            operation.addParams(params);
            new YCF_SettingEvent(params).send();
        }
    }
}
