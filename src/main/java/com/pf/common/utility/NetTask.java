/*
 * Runs HTTP GET, POST and PUT requests on HttpURLConnection as chainable PromisedTask steps,
 * optionally serving bodies from CacheDatabase and refreshing them in the background. The static
 * factories build a chain of BaseHttpTask attempts whose timeouts grow by the RetryOption
 * multiplier and whose start delays grow by its interval. Each attempt's performRequest checks the
 * cache, opens the connection, lets the subclass write a body, follows 301/302/303 redirects,
 * reads the body or error stream, and records progress in a shared size-limited request log. A
 * watchdog posted on one shared handler thread marks the task cancelled and closes its reader once
 * the write timeout passes. Failures surface as TaskError carrying an ErrorCode number.
 */
package com.pf.common.utility;

import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.common.io.CharStreams;
import com.google.common.io.Closer;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.torletro.beautycircle.model.Cache;
import com.pf.common.AppContext;
import com.pf.common.cache.CachePolicy;
import com.pf.common.database.CacheDatabase;
import com.pf.common.objects.Charsets;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class NetTask {
    /**
     * Used only by simulateDelay.
     */
    private static final SecureRandom random = SecureRandomProvider.get();
    /**
     * Request log keyed by request id; null until initCache, getCache or putCache first runs, and
     * the last two size it to 100 entries.
     */
    private static Map<Integer, HttpLogEntry> cache;
    /**
     * Bounds of the simulated delay in ms; slow-network simulation is on only while both are
     * nonzero.
     */
    private static int minDelayMs = 0;
    private static int maxDelayMs = 0;

    private static <K, V> Map<K, V> newLruMap(final int maxCapacity) {
        // The map runs in access order, and removeEldestEntry drops the least recently used entry
        // once size passes maxCapacity, so with capacity 100 the 101st put evicts the entry
        // touched longest ago. An initial size of capacity*3/2 (150 for 100) with load factor 0.7
        // leaves room before rehashing. The wrapper locks each single call, but iterating still
        // needs the caller to lock the map.
        return Collections.synchronizedMap(new LinkedHashMap<K, V>(maxCapacity * 3 / 2, 0.7f, /*accessOrder=*/true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> entry) {
                return size() > maxCapacity;
            }
        });
    }

    /**
     * Synchronized on the class so two first callers don't each create a map.
     */
    public static synchronized Map<Integer, HttpLogEntry> getCache() {
        if (cache == null) {
            initCache(100);
        }
        return cache;
    }

    public static int simulateDelay() {
        // Picks uniformly in [minDelayMs, maxDelayMs): with 200 and 1000, nextInt(800) gives
        // 0..799, so the delay is 200..999 ms. nextInt needs a positive bound, so maxDelayMs must
        // be greater than minDelayMs.
        int delay = random.nextInt(maxDelayMs - minDelayMs) + minDelayMs;
        Log.i("NetTask", "simulate slow network [" + minDelayMs + ", " + maxDelayMs + "] : " + delay);
        return delay;
    }

    /**
     * Replaces the log with an empty one of the given capacity, dropping earlier entries; unlike
     * getCache and putCache it is not synchronized.
     */
    public static void initCache(int capacity) {
        cache = newLruMap(capacity);
    }

    public static boolean isSimulatingSlowNetwork() {
        return minDelayMs != 0 && maxDelayMs != 0;
    }

    /**
     * Stores a fresh build of the builder under the id, so calling it again with the same id
     * replaces the earlier snapshot; performRequest calls it at start, on connect and in its
     * finally block.
     */
    public static synchronized void putCache(int requestId, HttpLogEntry.HttpLogEntryBuilder entry) {
        if (cache == null) {
            initCache(100);
        }
        cache.put(requestId, entry.build());
    }

    /** Puts the latest snapshot of request id into the request log. */
    public static void record(int id, RequestRecord record) {
        getCache().put(id, record.toLogEntry());
    }

    private static BaseHttpTask createGetTask(RequestConfig reqConfig) {
        BaseHttpTask getTask = new GetTask();
        getTask.setConfig(reqConfig);
        return getTask;
    }

    /**
     * One GET attempt with 30000 ms connect, read and write timeouts.
     */
    public static PromisedTask<HttpRequest, Float, HttpResponse> getNoRetry() {
        return createRetryingGetTask(RequestConfig.DEFAULT, RetryOption.NoRetry);
    }

    /**
     * Up to three GET attempts using the UPLOAD timeouts; see createRetryingGetTask for the
     * per-attempt numbers.
     */
    public static PromisedTask<HttpRequest, Float, HttpResponse> getWithRetry() {
        return createRetryingGetTask(RequestConfig.UPLOAD, RetryOption.DefaultRetry);
    }

    /**
     * Builds one GetTask per allowed attempt and chains them. Attempt i copies the base config,
     * scales its connect and read timeouts by multiplier^i and waits i*interval before starting.
     * With UPLOAD and DefaultRetry the attempts get 3000, 6000 and 12000 ms timeouts and delays of
     * 0, 3000 and 6000 ms; the write timeout stays unscaled. When a later attempt runs is decided
     * by PromisedTask.chain.
     */
    public static PromisedTask<HttpRequest, Float, HttpResponse> createRetryingGetTask(RequestConfig requestConfig,
                                                                                       RetryOption retryOption) {
        final List<PromisedTask<HttpRequest, Float, HttpResponse>> tasks = new ArrayList<>();
        for (int i = 0; i < retryOption.maxCount; ++i) {
            RequestConfig config = new RequestConfig(requestConfig);
            final double timeoutMultiple = Math.pow(retryOption.retryTimeoutMultiple, i);
            // The int cast truncates, so a fractional product is rounded down.
            config.connectTimeoutMs = (int) (requestConfig.connectTimeoutMs * timeoutMultiple);
            config.readTimeoutMs = (int) (requestConfig.readTimeoutMs * timeoutMultiple);
            BaseHttpTask getTask = createGetTask(config);
            getTask.setRetryIndex(i);
            getTask.setDelay((long) i * retryOption.retryIntervalMs);
            tasks.add(getTask);
        }
        return PromisedTask.chain(tasks);
    }

    private static BaseHttpTask createPostTask(RequestConfig reqConfig) {
        BaseHttpTask postTask = new PostTask();
        postTask.setConfig(reqConfig);
        return postTask;
    }

    public static PromisedTask<HttpRequest, Float, HttpResponse> postNoRetry() {
        return createRetryingPostTask(RequestConfig.DEFAULT, RetryOption.NoRetry);
    }

    public static PromisedTask<HttpRequest, Float, HttpResponse> postWithRetry() {
        return createRetryingPostTask(RequestConfig.UPLOAD, RetryOption.DefaultRetry);
    }

    /**
     * Same schedule as createRetryingGetTask, built from PostTask attempts.
     */
    public static PromisedTask<HttpRequest, Float, HttpResponse> createRetryingPostTask(RequestConfig requestConfig,
                                                                                        RetryOption retryOption) {
        final List<PromisedTask<HttpRequest, Float, HttpResponse>> tasks = new ArrayList<>();
        for (int i = 0; i < retryOption.maxCount; ++i) {
            RequestConfig config = new RequestConfig(requestConfig);
            final double timeoutMultiple = Math.pow(retryOption.retryTimeoutMultiple, i);
            config.connectTimeoutMs = (int) (requestConfig.connectTimeoutMs * timeoutMultiple);
            config.readTimeoutMs = (int) (requestConfig.readTimeoutMs * timeoutMultiple);
            BaseHttpTask task = createPostTask(config);
            task.setRetryIndex(i);
            task.setDelay((long) i * retryOption.retryIntervalMs);
            tasks.add(task);
        }
        return PromisedTask.chain(tasks);
    }

    /**
     * Gives the same task as postNoRetry.
     */
    public static PromisedTask<HttpRequest, Float, HttpResponse> postOnce() {
        return createRetryingPostTask(RequestConfig.DEFAULT, RetryOption.NoRetry);
    }

    /**
     * Result of one request; body is the success body or, after an IOException on the input
     * stream, the error stream text, and stays null when there is no error stream.
     */
    public static class HttpResponse {
        public String body;
        public int statusCode;
        public Uri uri;
        public String message;
        /**
         * Taken from the log entry's connectDuration; stays 0 on cache hits and when the watchdog
         * fired.
         */
        public long elapsedMs;

        public HttpResponse() {
        }

        /**
         * Used for cache hits, which report 200 with the cached body.
         */
        public HttpResponse(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }
    }

    /**
     * Numeric error codes carried in TaskError; every predefined code is negative, so none matches
     * an HTTP status.
     */
    public static class ErrorCode {
        static {
            // Creates the connect-fail code without keeping it in a field.
            ErrorCode.create(-1, "E_CONNECT_FAIL");
        }

        public static final ErrorCode BAD_REQUEST = ErrorCode.create(-2, "E_BAD_REQUEST");
        public static final ErrorCode NOT_INITIALIZED = ErrorCode.create(-3, "E_NOT_INITIALIZED");
        /**
         * No response body.
         */
        public static final ErrorCode EMPTY_RESPONSE = ErrorCode.create(-4, "E_EMPTY_RESPONSE");
        /**
         * The connection has been cancelled.
         */
        public static final ErrorCode CONNECT_CANCELLED = ErrorCode.create(-5, "E_CONNECT_CANCELLED");
        /**
         * The connection has timeout.
         */
        public static final ErrorCode TIMEOUT = ErrorCode.create(-6, "E_TIMEOUT");
        /**
         * Illegal parameter.
         */
        public static final ErrorCode ILLEGAL_PARAMETER = ErrorCode.create(-7, "E_ILLEGAL_PARAMETER");

        private final int code;
        private final String message;

        private ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Returns a new instance on each call, so codes must be compared by getCode, not by
         * identity.
         */
        public static ErrorCode create(final int code, final String message) {
            return new ErrorCode(code, message);
        }

        public String getMessage() {
            return message;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Retry schedule: number of attempts, delay step between attempt starts, and timeout growth
     * factor per attempt.
     */
    public enum RetryOption {
        NoRetry(1, 0, 1.0f),
        DefaultRetry(3, 3000, 2.0f);

        private final int maxCount;
        private final int retryIntervalMs;
        private final float retryTimeoutMultiple;

        RetryOption(final int maxCount, final int retryIntervalMs, final float retryTimeoutMultiple) {
            this.maxCount = maxCount;
            this.retryIntervalMs = retryIntervalMs;
            this.retryTimeoutMultiple = retryTimeoutMultiple;
        }
    }

    /**
     * Per-task timeouts in ms: connect and read go to the HttpURLConnection, while write is how
     * long the watchdog waits before cancelling the whole attempt.
     */
    public static class RequestConfig {
        /**
         * All timeouts 30000 ms and retryCount 0.
         */
        public static final RequestConfig DEFAULT = new Builder().build();
        public static final RequestConfig UPLOAD;

        static {
            // Short connect and read timeouts, with a longer 15000 ms watchdog for the whole
            // attempt.
            RequestConfig.Builder builder = new Builder();
            builder.setConnectTimeout(3000);
            builder.setReadTimeout(3000);
            builder.setWriteTimeout(15000);
            UPLOAD = builder.build();
        }

        int connectTimeoutMs;
        int readTimeoutMs;
        int writeTimeoutMs;
        /** How many times a failed request is sent again by the same task; 0 means one attempt. */
        int retryCount;

        RequestConfig(Builder builder) {
            this.connectTimeoutMs = builder.connectTimeoutMs;
            this.readTimeoutMs = builder.readTimeoutMs;
            this.writeTimeoutMs = builder.writeTimeoutMs;
            this.retryCount = builder.retryCount;
        }

        /**
         * Copy constructor used by the retry factories, so scaling timeouts leaves the shared
         * constants untouched.
         */
        RequestConfig(RequestConfig other) {
            this.connectTimeoutMs = other.connectTimeoutMs;
            this.readTimeoutMs = other.readTimeoutMs;
            this.writeTimeoutMs = other.writeTimeoutMs;
            this.retryCount = other.retryCount;
        }

        public static class Builder {
            private int connectTimeoutMs;
            private int readTimeoutMs;
            private int writeTimeoutMs;
            private int retryCount;

            public Builder() {
                resetDefaults();
            }

            /**
             * Leaves retryCount at its field default of 0.
             */
            private Builder resetDefaults() {
                connectTimeoutMs = 30000;
                readTimeoutMs = 30000;
                writeTimeoutMs = 30000;
                return this;
            }

            public RequestConfig build() {
                return new RequestConfig(this);
            }

            public Builder setConnectTimeout(int timeout) {
                connectTimeoutMs = timeout;
                return this;
            }

            public Builder setWriteTimeout(int timeout) {
                writeTimeoutMs = timeout;
                return this;
            }

            public Builder setReadTimeout(int timeout) {
                readTimeoutMs = timeout;
                return this;
            }

            public Builder setRetryCount(int count) {
                retryCount = count;
                return this;
            }
        }
    }

    /**
     * One HTTP attempt: performRequest drives the connection, subclasses supply the URL and the
     * request body, and the cancelled flag is shared with the timeout watchdog.
     */
    public static abstract class BaseHttpTask extends PromisedTask<HttpRequest, Float, HttpResponse> {
        /**
         * Every task posts its watchdog to this one looper thread, started in the static block
         * below.
         */
        protected static final Handler timeoutHandler;
        private static final HandlerThread handlerThread;
        private final String method;
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        /**
         * Collects streams opened during an attempt; closeQuietly closes them in performRequest's
         * finally.
         */
        protected Closer closer = Closer.create();
        private int retryIndex;
        /**
         * Log entry of the current pass, used by failWithCode and failWithException to record the
         * error code.
         */
        private HttpLogEntry.HttpLogEntryBuilder stats;
        /**
         * Fires writeTimeoutMs after a pass starts unless removed in performRequest's finally; it
         * closes the reader to end a read in progress, reports a TIMEOUT error and cancels the
         * task.
         */
        private final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Locks the same monitor as openReader, so a reader can't be opened between this
                // setting the flag and closing the reader.
                synchronized (cancelled) {
                    cancelled.set(true);
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        } catch (IllegalStateException exception) {
                            Log.i("HttpTask", "[Method]" + BaseHttpTask.this.method + ", " +
                                    "[Url]" + buildUrl(request) + ", " +
                                    "[Exception]" + exception);
                        }
                    }

                    final TaskError error = new TaskError();
                    error.setErrorCode(ErrorCode.TIMEOUT.getCode());
                    error.setErrorMessage("timeout");

                    reportError(error);
                    cancel();
                }
            }
        };
        /**
         * Location of the last redirect; once set, later passes of this task use it instead of
         * buildUrl.
         */
        private String redirectUrl;
        /**
         * Every redirect target this task has seen; a repeated target fails with BAD_REQUEST,
         * which ends redirect loops.
         */
        private final Set<String> redirectedUrls = new HashSet<>();
        protected RequestConfig config = RequestConfig.DEFAULT;

        HttpRequest request;
        /**
         * Set by loadFromCache when the request uses the cache but nothing was served from it, so
         * onCompleted stores a 200 body.
         */
        boolean fromCache;
        private InputStreamReader reader;

        static {
            Log.i("HttpTask", "static init mHandlerThread for Timeout");
            handlerThread = new HandlerThread("HttpTaskHandlerThread");
            handlerThread.start();
            timeoutHandler = new Handler(handlerThread.getLooper());
        }

        BaseHttpTask(final String method) {
            super();
            this.method = method;
        }

        /**
         * Re-sends a copy of the request with redirect following, retry and both cache policies
         * turned off, so loadFromCache in that task skips the cache and the copy goes to the
         * network. A 200 replaces the stored body, a 4xx removes it, and the request's listener
         * then gets the response.
         */
        private static void refreshCache(HttpRequest clonedRequest, boolean isGet) {
            clonedRequest = new HttpRequest(clonedRequest);
            clonedRequest.setCache(true);
            clonedRequest.setFollowRedirects(false);
            clonedRequest.setResponseHandler(null);
            clonedRequest.setRetry(false);
            clonedRequest.setErrorHandler(null);

            final HttpRequest actualRequest = clonedRequest;
            final PromisedTask<HttpRequest, Float, HttpResponse> task =
                    isGet ? NetTask.getNoRetry() : NetTask.postNoRetry();
            task.execute(actualRequest);
            task.then(new PromisedTask<HttpResponse, Void, Void>() {
                @Override
                protected Void performRequest(final HttpResponse response) {
                    if (response.statusCode == HttpURLConnection.HTTP_OK) {
                        CacheDatabase.getInstance().put(actualRequest, response.body);
                    } else if (response.statusCode >= 400 && response.statusCode < 500) {
                        CacheDatabase.getInstance().remove(actualRequest);
                    }

                    final HttpRequest.ResponseListener listener = actualRequest.getListener();
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                    return null;
                }
            });
        }

        /**
         * Returns the URL for the request, or null for a null request.
         */
        protected abstract String buildUrl(HttpRequest request);

        private void closeQuietly() {
            try {
                closer.close();
            } catch (IOException ignored) {
            }
        }

        protected BaseHttpTask setConfig(final RequestConfig config) {
            this.config = config;
            return this;
        }

        BaseHttpTask setRetryIndex(final int retryIndex) {
            this.retryIndex = retryIndex;
            return this;
        }

        /**
         * Either throws TIMEOUT because the watchdog already fired, or registers the stream for
         * closing and sets the reader that the watchdog would close.
         */
        private void openReader(final InputStream inputStream) throws TaskError {
            synchronized (cancelled) {
                if (cancelled.get()) {
                    TaskError error = new TaskError();
                    error.setErrorCode(ErrorCode.TIMEOUT.getCode());
                    throw error;
                } else {
                    closer.register(inputStream);
                    reader = new InputStreamReader(inputStream, Charsets.DEFAULT);
                }
            }
        }

        protected void onConnected(final HttpURLConnection connection) {
        }

        /**
         * Fails with CONNECT_CANCELLED once the task is cancelled, for example by the watchdog's
         * cancel call.
         */
        void checkCancelled() throws TaskError {
            if (isCancelled()) {
                ErrorCode err = ErrorCode.CONNECT_CANCELLED;
                failWithCode(err, err.getMessage());
            }
        }

        /**
         * The base sends no body; PostTask and PutFileTask override it.
         */
        protected void writeRequestBody(final HttpURLConnection connection, final HttpRequest request) throws IOException {
        }

        /**
         * Sends the request, and sends it again while it fails, up to config.retryCount more
         * times; a cancelled task is not retried.
         */
        @Override
        protected HttpResponse run(final HttpRequest request) throws Throwable {
            // Attempt 0 is the first send, so retryCount 2 allows three sends; DEFAULT and UPLOAD
            // both have retryCount 0, giving a single send.
            for (int attempt = 0; ; attempt++) {
                try {
                    return performRequest(request);
                } catch (TaskError error) {
                    if (attempt >= config.retryCount || isCancelled()) {
                        throw error;
                    }
                    Log.i("HttpTask", "retry " + (attempt + 1) + "/" + config.retryCount + ": " + buildUrl(request));
                }
            }
        }

        /**
         * Runs one pass, following redirects by calling itself. A cached response is returned at
         * once; otherwise the pass is logged, the watchdog armed, the request sent and the body
         * read. Once past the cache check, every exit goes through the finally block, which
         * disconnects, removes the watchdog, finishes the log entry and closes registered streams.
         */
        @Override
        protected final HttpResponse performRequest(final HttpRequest request) throws TaskError {
            HttpURLConnection connection = null;
            // failWithCode always throws, so nothing below runs for a null request.
            if (request == null) {
                ErrorCode err = ErrorCode.BAD_REQUEST;
                failWithCode(err, err.getMessage());
            }
            this.request = request;

            HttpResponse response = loadFromCache(request);
            if (response != null) {
                return response;
            }

            response = new HttpResponse();
            // A redirect target from an earlier pass takes precedence over the built URL.
            String url = redirectUrl;
            if (url == null) {
                url = buildUrl(request);
            }
            final int requestId = HttpLogEntry.nextRequestId();
            HttpLogEntry.HttpLogEntryBuilder entry = this.stats = new HttpLogEntry.HttpLogEntryBuilder(requestId);
            entry.setUri(Uri.parse(url));
            entry.setBufferSize(retryIndex);
            entry.setMethod(method);
            entry.markStart();
            // Logged before connecting, so the log also shows requests that never finish.
            putCache(requestId, entry);
            // A writeTimeoutMs of 0 or less disables the watchdog.
            if (config.writeTimeoutMs > 0) {
                timeoutHandler.postDelayed(timeoutRunnable, config.writeTimeoutMs);
            }
            response.uri = Uri.parse(url);

            try {
                if (TextUtils.isEmpty(url)) {
                    ErrorCode err = ErrorCode.BAD_REQUEST;
                    failWithCode(err, err.getMessage());
                }
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                connection.setConnectTimeout(config.connectTimeoutMs);
                connection.setReadTimeout(config.readTimeoutMs);
                connection.setRequestMethod(method);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");

                // Tags this thread's socket traffic for TrafficStats; cleared in finally.
                TrafficStats.setThreadStatsTag(0xf001);
                final Map<String, String> headers = request.getHeaders();
                if (headers != null) {
                    for (final Map.Entry<String, String> entry2 : headers.entrySet()) {
                        connection.setRequestProperty(entry2.getKey(), entry2.getValue());
                    }
                }

                // Checked before sending, so a watchdog that fired during setup stops the pass.
                checkCancelled();
                if (isSimulatingSlowNetwork()) {
                    SystemClock.sleep(simulateDelay());
                }
                writeRequestBody(connection, request);
                // getResponseCode sends the request if writeRequestBody didn't, and blocks until
                // the status line arrives.
                response.statusCode = connection.getResponseCode();
                // Only 301, 302 and 303 are followed; other 3xx codes come back as ordinary
                // responses. Each redirect re-enters performRequest, which makes a new log entry
                // and posts the watchdog again, and the inner finally's removeCallbacks removes
                // every pending post of it.
                if (response.statusCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                        response.statusCode == HttpURLConnection.HTTP_MOVED_PERM ||
                        response.statusCode == HttpURLConnection.HTTP_SEE_OTHER) {
                    redirectUrl = connection.getHeaderField("Location");
                    // An empty Location, or one already visited, fails instead of looping: if A
                    // redirects to B and B back to A, the pass fails when B comes up a second
                    // time.
                    if (TextUtils.isEmpty(redirectUrl) || !redirectedUrls.add(redirectUrl)) {
                        ErrorCode err = ErrorCode.BAD_REQUEST;
                        failWithCode(err, err.getMessage());
                    }
                    return performRequest(request);
                }
                // Subclass hook, reached only for non-redirect responses.
                onConnected(connection);
                entry.setResponseCode(response.statusCode);
                // Stores the X-Android-Response-Source header in the entry's protocol field.
                entry.setProtocol(connection.getHeaderField("X-Android-Response-Source"));
                entry.markConnected();
                putCache(requestId, entry);
                response.message = connection.getResponseMessage();
                checkCancelled();

                try {
                    // getInputStream throws IOException for 4xx and 5xx statuses, which sends the
                    // read to the error stream below.
                    openReader(connection.getInputStream());
                    response.body = CharStreams.toString(reader);
                    entry.setStreamStart(response.body.length());
                } catch (TaskError error) {
                    // Rethrown as is, so a watchdog timeout from openReader isn't handled as an
                    // HTTP error.
                    throw error;
                } catch (IOException exception) {
                    // With no error stream the body stays null, and the status still returns to
                    // the caller as a normal response.
                    final InputStream errorStream = connection.getErrorStream();
                    if (errorStream != null) {
                        openReader(errorStream);
                        response.body = CharStreams.toString(reader);
                    }
                    Log.i("HttpTask", "[WebRequest] get error String, URL:" + request.buildUrl());
                }
                if (!request.isCache()) {
                    Log.i("HttpTask", String.format("Request Done: %s", request.getUrl()));
                }
            } catch (SocketTimeoutException socketTimeoutEx) {
                // Connect and read timeouts end here as TIMEOUT, with the exception's class name
                // as the response message.
                response.message = socketTimeoutEx.getClass().getSimpleName();
                failWithException(ErrorCode.TIMEOUT, socketTimeoutEx);
            } catch (IOException exception) {
                // Thread.interrupted also clears the interrupt flag; since failWithException
                // throws, an interrupted thread gets CONNECT_CANCELLED and never reaches
                // BAD_REQUEST.
                if (Thread.interrupted()) {
                    failWithException(ErrorCode.CONNECT_CANCELLED, exception);
                }
                failWithException(ErrorCode.BAD_REQUEST, exception);
            } finally {
                // Points stats back at this pass's entry, since a redirect pass set the field to
                // its own entry.
                this.stats = entry;
                TrafficStats.clearThreadStatsTag();
                if (connection != null) {
                    connection.disconnect();
                }
                timeoutHandler.removeCallbacks(timeoutRunnable);
                this.stats.finish();
                // A fired watchdog marks the log entry TIMEOUT even if the body was read.
                if (cancelled.get()) {
                    this.stats.setErrorCode(ErrorCode.TIMEOUT.getCode());
                } else {
                    response.elapsedMs = this.stats.connectDuration;
                }
                putCache(requestId, this.stats);
                closeQuietly();
            }

            return response;
        }

        /**
         * Records the code on the current log entry, logs unless the request is cache-marked, and
         * always throws, so callers use it as a terminating statement.
         */
        protected void failWithCode(ErrorCode errCode, String reason) throws TaskError {
            if (reason == null) {
                reason = "Unknown reason";
            }
            if (stats != null) {
                stats.setErrorCode(errCode.getCode());
            }

            if (request != null && !request.isCache()) {
                Log.i("HttpTask", String.format("Request fail: %s, code (%s), reason (%s)",
                        request.getUrl(), errCode.getMessage(), reason));
            }
            TaskError err = new TaskError();
            err.setErrorCode(errCode.getCode());
            err.setErrorMessage(reason);
            throw err;
        }

        /**
         * Like failWithCode, but keeps the exception as cause and uses its message as the reason.
         */
        protected void failWithException(ErrorCode errCode, Throwable ex) throws TaskError {
            if (stats != null) {
                stats.setErrorCode(errCode.getCode());
            }
            if (request != null && !request.isCache()) {
                Log.i("HttpTask", String.format("Request fail: %s, code (%s), reason (%s)",
                        request.getUrl(), errCode.getMessage(), ex.getMessage()));
            }
            TaskError err = new TaskError(ex);
            err.setErrorCode(errCode.getCode());
            err.setErrorMessage(ex.getMessage());
            throw err;
        }

        /**
         * For requests with follow-redirects set and a nonempty stored body, returns that body as
         * a 200 when there is no response handler or its isCacheValid returns false.
         */
        protected HttpResponse loadFromCache(HttpRequest request) {
            if (request.isFollowRedirects()) {
                Cache cache = CacheDatabase.getInstance().get(request);
                boolean dataExpired = false;
                if (cache != null && !TextUtils.isEmpty(cache.data)) {
                    CachePolicy handler = request.getResponseHandler();
                    if (handler == null || !handler.isCacheValid(cache.lastModified, request.getUrl())) {
                        // Serve the cached body; refresh it in the background when required.
                        if (request.isRetry()) {
                            // With retry set, the background refresh runs only if the error
                            // handler exists and its isCacheValid returns true; without retry it
                            // always runs.
                            CachePolicy errorHandler = request.getErrorHandler();
                            if (errorHandler != null && errorHandler.isCacheValid(cache.lastModified, request.getUrl())) {
                                dataExpired = true;
                            }
                        } else {
                            dataExpired = true;
                        }
                        if (dataExpired) {
                            refreshCache(request, this.method.equals("GET"));
                        }
                        // Returned whether or not a refresh started; the refresh result reaches
                        // the request's listener, not this task.
                        return new HttpResponse(HttpURLConnection.HTTP_OK, cache.data);
                    }
                }
                // Reached when nothing is stored or the response handler's isCacheValid returned
                // true: the entry is dropped, and fromCache makes onCompleted store the network
                // body. this.request equals request here, since performRequest assigns it first.
                CacheDatabase.getInstance().remove(this.request);
                fromCache = true;
            }
            return null;
        }

        @Override
        protected synchronized void onCompleted(HttpResponse response) {
            // Only 200 bodies are stored; any other status leaves the removed entry absent.
            if (fromCache && response.statusCode == HttpURLConnection.HTTP_OK) {
                CacheDatabase.getInstance().put(this.request, response.body);
            }
            super.onCompleted(response);
        }
    }

    /**
     * POST pass that takes its URL from request.getUrl rather than buildUrl and sends the
     * parameters in the body.
     */
    public static class PostTask extends BaseHttpTask {
        public PostTask() {
            super("POST");
        }

        @Override
        protected String buildUrl(HttpRequest request) {
            return request == null ? null : request.getUrl();
        }

        @Override
        protected void writeRequestBody(final HttpURLConnection connection, final HttpRequest request) throws IOException {
            // Unless getMethod returns the form content type, a request with a body goes out as
            // multipart; otherwise the query string is written as a form body.
            if (!"application/x-www-form-urlencoded".equals(request.getMethod()) && request.hasBody()) {
                // The boundary is the current time in hex between ==== markers, so two requests in
                // the same millisecond share a boundary.
                final String boundary = "====" + Long.toHexString(System.currentTimeMillis()) + "====";
                connection.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + boundary);
                connection.setDoOutput(true);
                final DataOutputStream dout = closer.register(new DataOutputStream(connection.getOutputStream()));
                // A false from writeBody becomes an IOException, which performRequest reports as
                // BAD_REQUEST.
                if (!request.writeBody(new PrintWriter(dout), dout, boundary))
                    throw new IOException("writeBody failed");
            } else {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setDoOutput(true);
                final DataOutputStream dout = closer.register(new DataOutputStream(connection.getOutputStream()));
                // writeBytes keeps only the low byte of each char, so the query string has to be
                // ASCII already.
                dout.writeBytes(request.getQueryString());
                dout.flush();
            }
        }
    }

    /**
     * GET pass whose URL comes from request.buildUrl and which sends no body.
     */
    public static class GetTask extends BaseHttpTask {
        public GetTask() {
            super("GET");
        }

        @Override
        protected String buildUrl(HttpRequest request) {
            return request == null ? null : request.buildUrl();
        }
    }

    /**
     * PUT pass that streams a file, or a byte range of it, as the body; activeIds lists the tasks
     * whose upload has started and not yet ended, for log output.
     */
    public static class PutFileTask extends BaseHttpTask {
        private static final AtomicLong idCounter = new AtomicLong();
        /**
         * Guarded by synchronized(activeIds); an id is added when the body starts and removed on
         * completion, cancel or error.
         */
        private static final List<Long> activeIds = new ArrayList<>();
        private static final int BUFFER_SIZE = 1024;
        protected final long taskId;
        private final File file;
        private final long offset;
        /**
         * 0 means no limit.
         */
        private long limit;
        long bytesWritten;

        {
            // Instance initializer, so each constructor gives the task a new increasing id.
            this.taskId = idCounter.getAndIncrement();
        }

        public PutFileTask(final File file) {
            // Whole file: no offset and no limit.
            this(file, 0, 0);
        }

        public PutFileTask(final File file, final long offset, final long limit) {
            super("PUT");
            this.file = file;
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected String buildUrl(HttpRequest request) {
            return request == null ? null : request.buildUrl();
        }

        @Override
        protected synchronized void onCompleted(HttpResponse response) {
            synchronized (activeIds) {
                Log.d("[", taskId, "] End");
                // remove(taskId) boxes the long to Long, so it removes by value, not by index.
                activeIds.remove(taskId);
            }
            super.onCompleted(response);
        }

        @Override
        protected void writeRequestBody(final HttpURLConnection connection, final HttpRequest request) throws IOException {
            // Bytes to send are the file length minus offset, capped by limit: a 1000-byte file
            // with offset 200 and limit 500 sends 500 bytes, and with limit 0 it sends 800.
            long size = file.length();
            if (offset > 0) {
                size -= offset;
            }
            if (limit > 0) {
                size = Math.min(size, limit);
            }
            synchronized (activeIds) {
                activeIds.add(taskId);
                Log.d("[", taskId, "] Start: {", offset, "; ", size, "}; ", activeIds);
            }
            connection.setDoOutput(true);
            // Fixed-length streaming sends a Content-Length of size without buffering the body, so
            // exactly size bytes are expected.
            connection.setFixedLengthStreamingMode(size);
            final OutputStream output = closer.register(connection.getOutputStream());
            InputStream input = null;
            // Paths that need the content resolver are opened through a content URI descriptor; a
            // null descriptor leaves input null, and then no body bytes are written.
            if (AppContext.needsContentResolver(file.getPath())) {
                final ParcelFileDescriptor descriptor = closer.register(AppContext.get().getContentResolver().openFileDescriptor(
                        UriUtils.toContentUri(Uri.fromFile(file)), "r"));
                if (descriptor != null) {
                    input = closer.register(new FileInputStream(descriptor.getFileDescriptor()));
                }
            } else {
                input = closer.register(new FileInputStream(file));
            }
            if (input != null) {
                if (offset > 0) {
                    // skip can return fewer bytes than asked; the shortfall is only logged, so the
                    // upload then starts earlier in the file than offset.
                    final long realSkipped = input.skip(offset);
                    if (realSkipped != offset) {
                        Log.d("[", taskId, "] SKIP DIFF: ", offset, ":", realSkipped);
                    }
                }
                bytesWritten = 0;
                final byte[] buffer = new byte[BUFFER_SIZE];
                // Each read asks for at most the bytes still due, so the loop never writes past
                // size; cancellation or end of file stops it early with bytesWritten below size.
                while (!isCancelled() && bytesWritten < size) {
                    final int len = input.read(buffer, 0, (int) Math.min(BUFFER_SIZE, size - bytesWritten));
                    if (len == -1) {
                        break;
                    }
                    // A zero-length read is simply tried again.
                    if (len == 0) {
                        continue;
                    }
                    bytesWritten += len;
                    output.write(buffer, 0, len);
                }
                Log.d("[", taskId, "][", bytesWritten, "] Flush");
                output.flush();
            }
        }

        @Override
        protected void onCancelled() {
            synchronized (activeIds) {
                Log.d("[", taskId, "] Cancel");
                activeIds.remove(taskId);
            }
            super.onCancelled();
        }

        @Override
        protected void onError(final TaskError err) {
            synchronized (activeIds) {
                Log.d("[", taskId, "][", bytesWritten, "] Error: ", err);
                activeIds.remove(taskId);
            }
            super.onError(err);
        }

        /**
         * Only delegates to the base class.
         */
        @Override
        protected BaseHttpTask setConfig(final RequestConfig config) {
            return super.setConfig(config);
        }
    }

    /**
     * Chain step that extracts the body from an HttpResponse; a null response gives null.
     */
    public static class ResponseStringTask extends PromisedTask<HttpResponse, Void, String> {

        @Override
        protected String performRequest(final HttpResponse httpResponse) throws TaskError {
            return httpResponse != null ? httpResponse.body : null;
        }
    }
}
