package com.pf.common.utility;

import android.net.Uri;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One line of the HTTP request log shown on the developer pages: what was requested, when, how
 * long connecting and reading took, and how it ended. Built step by step while the request runs.
 */
public final class HttpLogEntry {
    private static final AtomicInteger requestIds = new AtomicInteger();

    public final int requestId;
    public final Uri uri;
    public final String requestMethod;
    public final String requestProtocol;
    /** The retry index of the request; 0 for a first attempt. */
    public final int bufferSize;
    public final long requestBytes;
    /** Epoch millis when the request started; 0 if it did not. */
    public final long startTime;
    /** Millis until connected; -1 while not connected. */
    public final long connectDuration;
    public final long streamDuration;
    public final int responseCode;
    public final int errorCode;
    public final boolean finished;

    private HttpLogEntry(HttpLogEntryBuilder b) {
        requestId = b.requestId;
        uri = b.uri;
        requestMethod = b.requestMethod;
        requestProtocol = b.requestProtocol;
        bufferSize = b.bufferSize;
        requestBytes = b.requestBytes;
        startTime = b.startTime;
        connectDuration = b.connectDuration;
        streamDuration = b.streamDuration;
        responseCode = b.responseCode;
        errorCode = b.errorCode;
        finished = b.finished;
    }

    public static int nextRequestId() {
        return requestIds.incrementAndGet();
    }

    public static final class HttpLogEntryBuilder {
        private final int requestId;
        private Uri uri = Uri.EMPTY;
        private String requestMethod;
        private String requestProtocol;
        private int bufferSize;
        private long requestBytes;
        private long startTime;
        private long startClock;
        private long connectClock;
        public long connectDuration = -1;
        private long streamDuration;
        private int responseCode;
        private int errorCode;
        private boolean finished;

        public HttpLogEntryBuilder(int requestId) {
            this.requestId = requestId;
        }

        public HttpLogEntryBuilder setUri(Uri uri) {
            this.uri = uri != null ? uri : Uri.EMPTY;
            return this;
        }

        public HttpLogEntryBuilder setMethod(String method) {
            this.requestMethod = method;
            return this;
        }

        public HttpLogEntryBuilder setProtocol(String protocol) {
            this.requestProtocol = protocol;
            return this;
        }

        public HttpLogEntryBuilder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public HttpLogEntryBuilder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public HttpLogEntryBuilder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public HttpLogEntryBuilder markStart() {
            startTime = System.currentTimeMillis();
            startClock = SystemClock.elapsedRealtime();
            return this;
        }

        public HttpLogEntryBuilder markConnected() {
            connectClock = SystemClock.elapsedRealtime();
            connectDuration = connectClock - startClock;
            return this;
        }

        /** The body of the response has been read: its size, and the time reading took. */
        public HttpLogEntryBuilder setStreamStart(long bytes) {
            requestBytes = bytes;
            if (connectClock > 0) {
                streamDuration = SystemClock.elapsedRealtime() - connectClock;
            }
            return this;
        }

        public HttpLogEntryBuilder finish() {
            if (connectClock > 0 && streamDuration == 0) {
                streamDuration = SystemClock.elapsedRealtime() - connectClock;
            }
            finished = true;
            return this;
        }

        public HttpLogEntry build() {
            return new HttpLogEntry(this);
        }
    }
}
