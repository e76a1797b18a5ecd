/*
 * Collects analytics events in memory and posts them in batches to a configured URL. A counter fed
 * by activity onStart/onStop begins a session at the first start and ends it at the last stop,
 * telling the observer and flushing. recordEvent builds JSON events into a shared queue and
 * flushes at ten. flush snapshots the queue, session and properties for a single background
 * thread, which posts them form-encoded and puts them back in the queue on failure. Public state
 * changes synchronize on the instance, and the sender takes the same lock to re-queue.
 */
package com.torletro.uma.countly;

import android.content.Context;
import android.util.Log;

import com.torletro.uma.internal.NetworkInfoProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's analytics client (Countly protocol): keeps a session (begun by the first onStart,
 * ended by the last onStop), queues events with their segmentation, count and sum, and sends the
 * queue to the analytics server. The server is an outside host: its URL is the setting given to
 * init; without one, events stay queued.
 */
public class Countly {
    private static final String TAG = "Countly";
    /** Events are sent once this many are queued, and when a session ends. */
    static final int EVENT_QUEUE_THRESHOLD = 10;

    /**
     * Shared client created at class load; callers such as UMA reach it through get().
     */
    public static final AtomicReference<Countly> instance = new AtomicReference<>(new Countly());

    /**
     * Told when a session begins and ends.
     */
    public interface SessionObserver {
        void onSessionStarted(String sessionId, String sessionIdIdx);

        void onSessionEnded(String sessionId, String sessionIdIdx);

        /**
         * Tells each observer of the list, in order.
         */
        class Chain implements SessionObserver {
            private final List<SessionObserver> observers;

            public Chain(List<SessionObserver> observers) {
                // Copies the list, so later changes to the caller's list do not change who is
                // told.
                this.observers = new ArrayList<>(observers);
            }

            @Override
            public void onSessionStarted(String sessionId, String sessionIdIdx) {
                for (SessionObserver observer : observers) {
                    observer.onSessionStarted(sessionId, sessionIdIdx);
                }
            }

            @Override
            public void onSessionEnded(String sessionId, String sessionIdIdx) {
                for (SessionObserver observer : observers) {
                    observer.onSessionEnded(sessionId, sessionIdIdx);
                }
            }
        }
    }

    public interface SessionCallback extends SessionObserver {
    }

    /**
     * One thread, so batches are posted one at a time in the order flush hands them over.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final List<JSONObject> queue = new ArrayList<>();
    /**
     * Event key to start time in milliseconds, filled by startEvent and consumed by the next
     * recordEvent of that key.
     */
    private final Map<String, Long> timedEvents = new HashMap<>();
    /**
     * Sent with every batch as user_details JSON; copied at flush time.
     */
    private final Map<String, String> properties = new HashMap<>();
    private Context context;
    private NetworkInfoProvider networkInfo = NetworkInfoProvider.DEFAULT;
    private String serverUrl;
    private String consentUrl;
    /**
     * Starts enabled, so events are queued until setEnabled(false).
     */
    private boolean enabled = true;
    private SessionObserver sessionObserver;
    /**
     * Started activities not yet stopped; a session is open while this is above zero.
     */
    private int activityCount;
    private String sessionId;
    /**
     * Only beginSession changes it, adding one each time, so the observer sees 1, 2, 3 over the
     * object's life.
     */
    private int sessionIndex;

    public synchronized void init(Context context, NetworkInfoProvider networkInfoProvider) {
        this.context = context;
        // A null provider falls back to the default here, whereas the other init keeps the current
        // one.
        this.networkInfo = networkInfoProvider != null ? networkInfoProvider : NetworkInfoProvider.DEFAULT;
    }

    public synchronized void init(Context context, String serverUrl, String consentUrl, NetworkInfoProvider sessionExtraData) {
        this.context = context;
        // A null or empty URL turns flush into a no-op.
        this.serverUrl = serverUrl;
        this.consentUrl = consentUrl;
        if (sessionExtraData != null) {
            this.networkInfo = sessionExtraData;
        }
    }

    /**
     * While disabled (no consent to data collection) events are not recorded and the queue is
     * dropped.
     */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            // Clearing drops events not yet handed to the sender; a batch already given to the
            // sender thread still goes out.
            queue.clear();
            timedEvents.clear();
        }
    }

    public synchronized void setSessionObserver(SessionObserver observer) {
        this.sessionObserver = observer;
    }

    /**
     * An activity came to the front; the first one begins a session.
     */
    public synchronized void onStart() {
        // Post-increment: only the 0-to-1 step begins a session. A second activity raises the
        // count to 2 without a new session.
        if (activityCount++ == 0) {
            beginSession();
        }
    }

    /**
     * An activity left the front; the last one ends the session and sends the queue.
     */
    public synchronized void onStop() {
        // Keeps an unmatched stop from driving the counter negative, which would stop the next
        // start from beginning a session.
        if (activityCount == 0) {
            Log.w(TAG, "onStop without onStart");
            return;
        }
        if (--activityCount == 0) {
            endSession();
        }
    }

    public synchronized void setProperty(String key, String value) {
        if (value == null) {
            // A null value deletes the key, leaving it out of later batches.
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public synchronized void recordEvent(String key, Map<String, String> segmentation, int count, double sum) {
        // Arguments are checked before the enabled test, so bad input throws even while disabled.
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Valid Countly event key is required");
        }
        if (count < 1) {
            throw new IllegalArgumentException("Countly event count should be greater than zero");
        }
        if (!enabled) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("key", key);
            event.put("count", count);
            event.put("sum", sum);
            // Seconds since the epoch, integer-divided from milliseconds.
            event.put("timestamp", System.currentTimeMillis() / 1000L);
            if (segmentation != null && !segmentation.isEmpty()) {
                event.put("segmentation", new JSONObject(segmentation));
            }
            // remove makes the timer single-use: a later event of the same key has no dur unless
            // startEvent runs again. A start 2500 ms earlier gives dur 2.5.
            Long started = timedEvents.remove(key);
            if (started != null) {
                event.put("dur", (System.currentTimeMillis() - started) / 1000.0);
            }
        } catch (JSONException e) {
            Log.e(TAG, "recordEvent " + key, e);
            return;
        }
        queue.add(event);
        // The tenth queued event triggers a flush. If that flush cannot send, the queue keeps
        // growing and every further event tries again.
        if (queue.size() >= EVENT_QUEUE_THRESHOLD) {
            flush();
        }
    }

    /**
     * A screen view, sent as the event "[CLY]_view" with the view name.
     */
    public void recordView(String viewName) {
        // Not synchronized itself; recordEvent takes the lock.
        Map<String, String> segmentation = new HashMap<>();
        segmentation.put("name", viewName);
        segmentation.put("visit", "1");
        recordEvent("[CLY]_view", segmentation, 1, 0);
    }

    /**
     * Starts timing event; the next recordEvent of the same key carries the duration.
     */
    public synchronized void startEvent(String event) {
        // Starting the same key again restarts its timer.
        timedEvents.put(event, System.currentTimeMillis());
    }

    /**
     * Records a timed event with its duration since startEvent; false when it was not started.
     */
    public synchronized boolean endEvent(String event) {
        if (!timedEvents.containsKey(event)) {
            return false;
        }
        // Java locks are reentrant, so calling the synchronized recordEvent here does not
        // deadlock; recordEvent removes the timer and adds dur.
        recordEvent(event, null, 1, 0);
        return true;
    }

    private void beginSession() {
        // A new random id per session; the index is passed as a string.
        sessionId = UUID.randomUUID().toString();
        sessionIndex++;
        if (sessionObserver != null) {
            sessionObserver.onSessionStarted(sessionId, String.valueOf(sessionIndex));
        }
    }

    private void endSession() {
        // Flushes before the observer is told and while sessionId still holds the ending session,
        // so the final batch carries that id.
        flush();
        if (sessionObserver != null) {
            sessionObserver.onSessionEnded(sessionId, String.valueOf(sessionIndex));
        }
        // Cleared so that batches flushed between sessions are posted without session_id.
        sessionId = null;
    }

    /**
     * Hands the queued events to the sender thread; without a server URL they stay queued.
     */
    private void flush() {
        if (serverUrl == null || serverUrl.isEmpty() || queue.isEmpty()) {
            return;
        }
        // Snapshots what the background task needs under the caller's lock, because the fields may
        // change before the task runs.
        final JSONArray events = new JSONArray(queue);
        queue.clear();
        final String url = serverUrl;
        final String session = sessionId;
        final Map<String, String> props = new HashMap<>(properties);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                if (!send(url, session, props, events)) {
                    // Failed events go to the end, behind events recorded meanwhile, and wait for
                    // the next flush rather than being retried on their own.
                    synchronized (Countly.this) {
                        for (int i = 0; i < events.length(); i++) {
                            queue.add(events.optJSONObject(i));
                        }
                    }
                }
            }
        });
    }

    private boolean send(String url, String session, Map<String, String> props, JSONArray events) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            // Each value is URL-encoded as UTF-8; events travel as the string form of a JSON
            // array.
            body.append("events=").append(URLEncoder.encode(events.toString(), "UTF-8"));
            body.append("&timestamp=").append(System.currentTimeMillis() / 1000L);
            if (session != null) {
                body.append("&session_id=").append(URLEncoder.encode(session, "UTF-8"));
            }
            body.append("&device_id=").append(URLEncoder.encode(networkInfo.getDeviceId(), "UTF-8"));
            body.append("&app_version=").append(URLEncoder.encode(networkInfo.getAppVersion(), "UTF-8"));
            if (!props.isEmpty()) {
                body.append("&user_details=").append(URLEncoder.encode(new JSONObject(props).toString(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Runs before getOutputStream because HttpURLConnection rejects new headers once the
            // request has been sent.
            networkInfo.attachHeaders(url, connection);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            // Only 2xx counts as delivered; any other status or an exception makes the sender
            // re-queue the batch.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            Log.w(TAG, "send failed: " + e);
            return false;
        } finally {
            // Releases the connection whether the post succeeded or threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
