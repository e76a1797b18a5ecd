/*
 * A Builder collects one request's fields and takes three snapshots as the request moves on.
 * buildRequest reads the wall clock and a monotonic clock, buildResponse measures connecting from
 * that monotonic reading, and end measures reading as the time left after connecting. Each
 * snapshot is immutable, and toLogEntry turns one into an HttpLogEntry. buildRequest must come
 * first, because both durations are measured from the clock reading it stores.
 */
package com.pf.common.utility;

import android.net.Uri;
import android.os.SystemClock;

/**
 * A snapshot of one request in the request log, taken when it is sent, when its response arrives
 * and when it ends (see {@link NetTask#record(int, RequestRecord)}).
 */
public final class RequestRecord {
    public final int id;
    public final Uri uri;
    public final String method;
    public final int retryCount;
    public final int responseCode;
    public final String responseSource;
    public final long startTime;
    public final long connectDuration;
    public final long streamDuration;
    public final boolean finished;

    /**
     * Copies the builder's current values, so a builder reused across the three stages leaves
     * earlier snapshots unchanged.
     */
    private RequestRecord(Builder b, boolean finished) {
        id = b.id;
        uri = b.uri;
        method = b.method;
        retryCount = b.retryCount;
        responseCode = b.responseCode;
        responseSource = b.responseSource;
        startTime = b.startTime;
        connectDuration = b.connectDuration;
        streamDuration = b.streamDuration;
        this.finished = finished;
    }

    public static int nextId() {
        return HttpLogEntry.nextRequestId();
    }

    /** The same snapshot as a line of the HTTP log. */
    HttpLogEntry toLogEntry() {
        HttpLogEntry.HttpLogEntryBuilder b = new HttpLogEntry.HttpLogEntryBuilder(id)
                .setUri(uri).setMethod(method).setBufferSize(retryCount)
                .setResponseCode(responseCode).setProtocol(responseSource);
        // The connect time goes straight into the log builder's field and keeps -1 when no
        // response has arrived yet.
        b.connectDuration = connectDuration;
        if (finished) {
            b.finish();
        }
        return b.build();
    }

    public static final class Builder {
        private final int id;
        private Uri uri = Uri.EMPTY;
        private String method;
        private int retryCount;
        private int responseCode;
        private String responseSource;
        private long startTime;
        private long startClock;
        /**
         * -1 means "no response yet"; end() checks for it before it computes streamDuration.
         */
        private long connectDuration = -1;
        private long streamDuration;

        public Builder(int id) {
            this.id = id;
        }

        public Builder setUri(Uri uri) {
            // A null Uri is stored as Uri.EMPTY, so every record has a non-null uri.
            this.uri = uri != null ? uri : Uri.EMPTY;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setResponseSource(String responseSource) {
            this.responseSource = responseSource;
            return this;
        }

        /** The request is being sent: its start time is now. */
        public RequestRecord buildRequest() {
            // The wall-clock time is kept for startTime, while durations use elapsedRealtime,
            // which a change to the system clock does not shift.
            startTime = System.currentTimeMillis();
            startClock = SystemClock.elapsedRealtime();
            return new RequestRecord(this, false);
        }

        /** The response has arrived: connecting took until now. */
        public RequestRecord buildResponse() {
            // For example, a start clock of 1000 and a response at 1300 give a connectDuration of
            // 300.
            connectDuration = SystemClock.elapsedRealtime() - startClock;
            return new RequestRecord(this, false);
        }

        /** The request has ended: reading took until now. */
        public RequestRecord end() {
            // When end comes without buildResponse, connectDuration is still -1 and streamDuration
            // stays 0. Otherwise, with the numbers above and an end at 1800, streamDuration is
            // 1800 - 1000 - 300 = 500.
            if (connectDuration >= 0) {
                streamDuration = SystemClock.elapsedRealtime() - startClock - connectDuration;
            }
            return new RequestRecord(this, true);
        }
    }
}
