package com.renvivel.ycf.clflurry;

import android.content.Context;

import com.pf.common.utility.Log;
import com.torletro.uma.countly.Countly;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sends the app's analytics events (EventRecord and its subclasses) to the UMA client
 * (Countly). Activities report start and stop so that the client keeps its session; the init
 * reply of the app server may switch event sending off ("flurryConfig": {"enabled": false}).
 */
public final class CLFlurryAgentHelper {
    private static final String TAG = "CLFlurryAgentHelper";

    private static volatile boolean enabled = true;

    private CLFlurryAgentHelper() {
    }

    public static void init(Context context) {
        Countly.instance.get().init(context.getApplicationContext(), null);
    }

    public static void setSessionListener(Countly.SessionObserver observer) {
        Countly.instance.get().setSessionObserver(observer);
    }

    public static void onStart() {
        Countly.instance.get().onStart();
    }

    public static void onStop() {
        Countly.instance.get().onStop();
    }

    /**
     * A null config (no such entry in the init reply) keeps the current setting.
     */
    public static void applyServerConfig(JSONObject config) {
        if (config != null) {
            enabled = config.optBoolean("enabled", enabled);
        }
    }

    /**
     * Events with a null name are dropped; a null parameter map sends the name only.
     */
    public static void recordEvent(EventRecord event) {
        if (!enabled || event == null || event.getName() == null) {
            return;
        }
        final Map<String, String> parameters = event.getParameters();
        Log.v(TAG, "recordEvent name=" + event.getName() + " " + parameters);
        Countly.instance.get().recordEvent(event.getName(), parameters, Math.max(1, event.getCount()), 0);
    }
}
