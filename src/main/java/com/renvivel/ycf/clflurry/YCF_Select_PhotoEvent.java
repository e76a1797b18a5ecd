/*
 * Sends YCF_Select_Photo events through two tracker classes that each remember a Source: one
 * measures time on screen and the other reports operations. Both build a parameter map and hand it
 * to the constructor, which adds ver=2 and builds the event from it.
 */
package com.renvivel.ycf.clflurry;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class YCF_Select_PhotoEvent extends EventRecord {

    /**
     * Writes ver directly into the caller's map, so the map passed in is changed.
     */
    public YCF_Select_PhotoEvent(Map<String, String> tempParams) {
        super("YCF_Select_Photo");
        tempParams.put("ver", "2");
        buildParameters(tempParams);
    }

    public enum Operation {
        SHOW("show");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public final String getName() {
            return name;
        }
    }

    public enum Source {
        NULL("null"),
        LAUNCHER("launcher"),
        CREATE_MORE("create_more");

        private final String name;

        Source(String name) {
            this.name = name;
        }

        public final String getName() {
            return name;
        }
    }

    public static final class SelectPhotoStaytimeTracker {
        private final long startTime;
        private final Source source;

        public SelectPhotoStaytimeTracker(Source source) {
            // nanoTime is monotonic, so the elapsed time is not affected by wall-clock changes;
            // the value means something only as a difference.
            startTime = System.nanoTime();
            this.source = source;
        }

        public void sendStaytime() {
            final Map<String, String> params = new HashMap<>();
            // Example: 2,500,000,000 ns elapsed converts to a staytime of 2500; toMillis drops any
            // leftover fraction.
            params.put("staytime", String.valueOf(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime)));
            params.put("source", source.getName());
            new YCF_Select_PhotoEvent(params).send();
        }
    }

    public static final class SelectPhotoOperationTracker {
        private final Source source;

        public SelectPhotoOperationTracker(Source source) {
            this.source = source;
        }

        public void sendOperation(Operation operation) {
            final Map<String, String> params = new HashMap<>();
            params.put("operation", operation.getName());
            params.put("source", source.getName());
            new YCF_Select_PhotoEvent(params).send();
        }
    }
}
