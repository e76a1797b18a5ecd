/*
 * Process-wide event bus: a lazily created singleton holds a list of listeners, and dispatchEvent
 * delivers each event to every registered listener on AsyncTask's thread pool, off the caller's
 * thread. Every access to the listener list synchronizes on the list itself, so adding, removing
 * and delivering never overlap. An event carries an EventType, an optional Context and a
 * JSONObject of params filled by its constructors.
 */
package com.torletro.you;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UModuleEventManager {
    private final static String TAG = "UModuleEventManager";
    private String sourceName = null;
    private String sourceId = null;

    /**
     * The instance is built the first time SingletonHolder is touched, and Java class
     * initialization makes that creation thread-safe.
     */
    public static UModuleEventManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Every access locks this list object, so the field must keep referring to the same list.
     */
    private List<UModuleEventListener> listeners = new ArrayList<>();

    private static class SingletonHolder {
        private static final UModuleEventManager instance = new UModuleEventManager();
    }

    public void addListener(UModuleEventListener listener) {
        synchronized (listeners) {
            // Duplicates are detected with equals, so a listener added twice still receives each
            // event once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            Log.d(TAG, "current listener size=" + listeners.size());
        }
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    /**
     * Returns at once, and each call runs as its own pool task, so events dispatched back to back
     * may reach listeners in either order.
     */
    public void dispatchEvent(final UModuleEvent event) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.d(TAG, "event=" + event.toString());
                // Listeners run while the lock is held, so a slow onEvent delays other dispatches
                // and other threads' add and remove calls. A listener must not add or remove
                // listeners from onEvent, because the list is being iterated.
                synchronized (listeners) {
                    for (UModuleEventListener l : listeners) {
                        l.onEvent(event);
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void removeListener(UModuleEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static class UModuleEvent {
        public Context context;
        public EventType type;
        public JSONObject params;

        private UModuleEvent(EventType type) {
            this.type = type;
            // Every constructor chains here, so params is never null.
            this.params = new JSONObject();
        }

        private UModuleEvent(Context context, EventType type) {
            this(type);
            this.context = context;
        }

        public UModuleEvent(EventType type, String status) {
            this(type);
            // If the put fails, the event is still built, just without a status.
            try {
                this.params.put("status", status);
            } catch (JSONException e) {

            }
        }

        public UModuleEvent(Context context, EventType type, String status) {
            this(context, type);
            try {
                this.params.put("status", status);
            } catch (JSONException e) {

            }
        }

        public UModuleEvent(Context context, EventType type, Uri actionUrl) {
            this(context, type);
            try {
                this.params.put("actionUrl", actionUrl.toString());
            } catch (JSONException e) {

            }
        }

        public UModuleEvent(EventType type, String status, long time) {
            this(type);
            try {
                this.params.put("status", status);
                // The time is stored as a JSON number, not as a string.
                this.params.put("time", time);
            } catch (JSONException e) {

            }
        }

        /**
         * Each entry is copied; an entry that fails is printed and skipped, and the remaining
         * entries are still added.
         */
        public UModuleEvent(EventType type, Map<String,String> mapParams) {
            this(type);
            for (Map.Entry<String, String> entry : mapParams.entrySet()) {
                try {
                    this.params.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Replaces any value already stored under the same key.
         */
        public void putParam( String key, String value) {
            try {
                this.params.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            // For SHARE with status "ok" this gives four lines: "{", "  eventType: SHARE", "
            // params: {"status":"ok"}", "}".
            return new StringBuffer()
                    .append("{").append("\n")
                    .append("  eventType: "+ this.type).append("\n")
                    .append("  params: "+ this.params.toString()).append("\n")
                    .append("}").toString();
        }
    }

    public enum EventType {
        SHARE, SEND_MSG, LINK, ACCESS_CHAT_ROOM, ACCOUNT, BROADCAST, STICKER, LIVE
    }

    public interface UModuleEventListener {
        void onEvent(UModuleEvent event);
    }

}
