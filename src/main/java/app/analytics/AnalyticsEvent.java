/*
 * Builds named analytics events with optional string parameters and sends them through
 * BaseResponse.report after merging in shared context. Static fields hold that context: the launch
 * source and id from setInitialInfo, the session ids taken from sessionListener when a session
 * starts, and the launcher group from setDefaultLauncherGroup. A caller creates an event, may call
 * setParams, then calls addCommonParamsAndReport. The static state is read at report time, so
 * values set later only affect events reported later.
 */
package app.analytics;

import android.text.TextUtils;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.uma.countly.Countly;
import com.pf.common.utility.StringUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent {

    /**
     * Only the started session's ids are kept: they become the session fields added to every
     * report. An ended session's are ignored.
     */
    public static final Countly.SessionObserver sessionListener = new Countly.SessionObserver() {
        @Override
        public void onSessionStarted(String id, String idx) {
            sessionId = id;
            sessionIdIdx = idx;
        }

        @Override
        public void onSessionEnded(String first, String second) {
        }
    };

    private static boolean enabled = false;
    private static String initialSource = "direct_launch";
    private static String initialId = null;
    private static String sessionId = "";
    private static String sessionIdIdx = "";
    private static String defaultSource = "direct_launch";
    private static String defaultLauncherGroup = "";
    private static String launcherGroup = null;

    protected final String eventName;
    protected int level;
    protected Map<String, String> params;

    /**
     * The level starts at 1, and params stays null until setParams supplies a non-empty map or the
     * report creates one.
     */
    public AnalyticsEvent(String eventName) {
        this.eventName = eventName;
        level = 1;
        params = null;
    }

    static public String getInitialId() {
        return AnalyticsEvent.initialId;
    }

    static public String getInitialSource() {
        return AnalyticsEvent.initialSource;
    }

    static public boolean isEnabled() {
        return enabled;
    }

    static public void setEnabled(final boolean enabled) {
        AnalyticsEvent.enabled = enabled;
    }

    public int getLevel() {
        return level;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Common keys are written after any caller parameters, so put replaces a caller value under
     * the same key. A null source falls back to "direct_launch", and empty ids are left out; for
     * example, setInitialInfo(null, "") reports initial_source "direct_launch" with no initial_id.
     */
    public void addCommonParamsAndReport() {
        if (params == null) params = new HashMap<String, String>();

        params.put("initial_source", AnalyticsEvent.initialSource == null ? "direct_launch" : AnalyticsEvent.initialSource);
        if (!TextUtils.isEmpty(AnalyticsEvent.initialId)) {
            params.put("initial_id", AnalyticsEvent.initialId);
        }
        if (!TextUtils.isEmpty(AnalyticsEvent.sessionId)) {
            params.put("session_id", AnalyticsEvent.sessionId);
        }
        if (!TextUtils.isEmpty(AnalyticsEvent.sessionIdIdx)) {
            params.put("session_id_idx", AnalyticsEvent.sessionIdIdx);
        }
        params.put("app_country", AccountManager.getAppCountry());
        if (!StringUtils2.isEmpty(AnalyticsEvent.launcherGroup)) {
            params.put("launcher_group", AnalyticsEvent.launcherGroup);
        }

        BaseResponse.report(this);
    }

    /**
     * The caller's map is changed in place and kept by reference, not copied. Keys are gathered
     * first and removed in a second loop, because removing during the entrySet loop would throw
     * ConcurrentModificationException. For example, {a:"1", b:null} becomes {a:"1"}, while
     * {b:null} leaves params null.
     */
    public void setParams(Map<String, String> mapParams) {
        // drop entries whose value is null
        Collection<String> removeKeys = new ArrayList<String>();
        for (Map.Entry<String, String> entry : mapParams.entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();
            if (value == null) {
                removeKeys.add(key);
            }
        }
        for (String k : removeKeys) {
            mapParams.remove(k);
        }
        if (mapParams.isEmpty()) {
            mapParams = null;
        }
        params = mapParams;
    }

    public static void setInitialInfo(final String source, final String id) {
        initialSource = source;
        initialId = id;
    }

    /**
     * A null or empty source keeps the previous default instead of clearing it.
     */
    public static void setDefaultSource(final String source) {
        defaultSource = TextUtils.isEmpty(source) ? defaultSource : source;
    }

    /**
     * An empty argument keeps the previous default, and launcherGroup is reset to that default on
     * every call; set("A") followed by set("") still reports "A".
     */
    public static void setDefaultLauncherGroup(final String launcherGroup) {
        defaultLauncherGroup = TextUtils.isEmpty(launcherGroup) ? defaultLauncherGroup : launcherGroup;
        AnalyticsEvent.launcherGroup = defaultLauncherGroup;
    }
}
