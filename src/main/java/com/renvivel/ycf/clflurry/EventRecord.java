/*
 * Builds analytics events: each instance carries a name, a parameter map and a count of 1, and
 * send passes it to CLFlurryAgentHelper.recordEvent. Subclasses fill a map in their constructor
 * and then call buildParameters. That call adds the shared initial, session and brand fields and
 * drops empty values. Static fields hold state that every event shares: the initial source, the
 * session source and the session ids. The session ids get values only once sessionListener
 * receives a session start. The source fields change through the setters and handleUri.
 */
package com.renvivel.ycf.clflurry;

import android.net.Uri;
import android.text.TextUtils;

import com.torletro.uma.countly.Countly;
import com.renvivel.ycf.consultation.ConsultationModeUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventRecord {

    /**
     * Defaults apply until a URI or setter supplies a value; parseSourceUri keeps the old value
     * for a missing or empty query parameter.
     */
    private static String initialId = "";
    private static String initialSource = "direct_launch";
    private Map<String, String> parameters;
    private static String sessionSourceId = "";
    private static String sessionSource = "direct_launch";
    private static String sessionId = "";
    private static String sessionIdIdx = "";
    private String name;
    private final boolean skipInitial;
    private int count;

    /**
     * Copies the ids into the static fields, so every later buildParameters call sends them; a
     * session end leaves the last ids in place.
     */
    public static final Countly.SessionCallback sessionListener = new Countly.SessionCallback() {
        @Override
        public void onSessionStarted(String sessionId, String sessionIdIdx) {
            EventRecord.sessionId = sessionId;
            EventRecord.sessionIdIdx = sessionIdIdx;
        }

        @Override
        public void onSessionEnded(String sessionId, String sessionIdIdx) {

        }
    };

    public EventRecord(String name) {
        this(name, false);
    }

    public EventRecord(String name, boolean skipInitial) {
        // The prefix is chosen once, at construction: "ReferralInfo" becomes
        // "BrandMode_ReferralInfo" while brand mode is active.
        this.name = ConsultationModeUnit.isBrandModeActive() ? "BrandMode_" + name : name;
        // Stays null until buildParameters runs, and stays null after it if every value was empty.
        this.parameters = null;
        this.count = 1;
        this.skipInitial = skipInitial;
    }

    static void putSessionSource(Map<String, String> parameters) {
        parameters.put("session_source", sessionSource);
        parameters.put("session_source_id", sessionSourceId);
    }

    public static void setSessionSource(String sourceType, String sourceId) {
        // A null or empty argument keeps the current value, so a caller can change just the type
        // or just the id.
        sessionSource = TextUtils.isEmpty(sourceType) ? sessionSource : sourceType;
        sessionSourceId = TextUtils.isEmpty(sourceId) ? sessionSourceId : sourceId;
    }

    public static void handleUri(String uri) {
        // Source parameters win. Cross parameters are read only when the source attempt returns
        // false, for example on a URI with only CrossType and CrossId, or once the source is
        // push_notification.
        if (!tryParseSourceUri(uri)) {
            tryParseCrossUri(uri);
        }
    }

    public static void setPushNotificationSourceId(String sourceId) {
        if (!TextUtils.isEmpty(sourceId)) {
            sessionSourceId = sourceId;
            sessionSource = "push_notification";
        }
    }

    public static void setQrCodeSourceId(String sourceId) {
        // Only null is rejected here, so an empty id still switches the source to qr_code; the
        // push setter needs a non-empty id.
        if (sourceId != null) {
            sessionSourceId = sourceId;
            sessionSource = "qr_code";
        }
    }

    public static void parseSourceUri(String uri) {
        final Uri parsed = Uri.parse(uri);
        String sourceType = parsed.getQueryParameter("SourceType");
        String sourceId = parsed.getQueryParameter("SourceId");

        // Writes the initial fields, not the session ones; a missing parameter keeps the previous
        // initial value.
        initialId = TextUtils.isEmpty(sourceId) ? initialId : sourceId;
        initialSource = TextUtils.isEmpty(sourceType) ? initialSource : sourceType;
    }

    public static void setInitialPushSource(String sourceId) {
        if (!TextUtils.isEmpty(sourceId)) {
            initialId = sourceId;
            initialSource = "push_notification";
        }
    }

    public static void setInitialQrCodeSource(String sourceId) {
        if (sourceId != null) {
            initialId = sourceId;
            initialSource = "qr_code";
        }
    }

    private static boolean tryParseCrossUri(String uri) {
        final Uri parsed = Uri.parse(uri);

        String crossType = parsed.getQueryParameter("CrossType");
        String crossId = parsed.getQueryParameter("CrossId");

        if (TextUtils.isEmpty(crossType) && TextUtils.isEmpty(crossId))
            return false;

        setSessionSource(crossType, crossId);

        return true;
    }

    private static boolean tryParseSourceUri(String uri) {
        // A push source is not replaced by SourceType or SourceId, but handleUri can still
        // overwrite it with cross parameters.
        if (sessionSource.equals("push_notification"))
            return false;

        final Uri parsed = Uri.parse(uri);
        String sessionSource = parsed.getQueryParameter("SourceType");
        String sessionSourceId = parsed.getQueryParameter("SourceId");

        // One parameter is enough; setSessionSource keeps the previous value for the other.
        if (!TextUtils.isEmpty(sessionSource) || !TextUtils.isEmpty(sessionSourceId)) {
            setSessionSource(sessionSource, sessionSourceId);
            return true;
        }

        return false;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public final void send() {
        CLFlurryAgentHelper.recordEvent(this);
    }

    /**
     * Fills the map the caller passes in and stores that same map, so later changes made through
     * the caller's reference show in getParameters.
     */
    public void buildParameters(Map<String, String> params) {
        List<String> emptyKeys = new ArrayList<>();

        // When not skipped, these overwrite any initial_id a subclass already put; events that
        // supply their own initial_id pass skipInitial as true to keep it.
        if (!skipInitial) {
            params.put("initial_id", initialId);
            params.put("initial_source", initialSource);
        }

        params.put("session_id", sessionId);
        params.put("session_id_idx", sessionIdIdx);

        if (ConsultationModeUnit.isBrandModeActive())
            params.put("brand_id", ConsultationModeUnit.getBrandId());

        // Collect the keys of all empty parameters so they can be removed.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (TextUtils.isEmpty(value))
                emptyKeys.add(key);
        }

        // Removal runs in a second loop because removing from a HashMap while iterating its entry
        // set throws ConcurrentModificationException. Example: {ver=2, uma_id=""} keeps only ver,
        // plus the non-empty shared fields.
        for (String key : emptyKeys) {
            params.remove(key);
        }

        // All values are empty, assign null to parameters
        if (params.size() == 0)
            parameters = null;
        else
            parameters = params;
    }

    @Override
    public String toString() {
        return "Name=" + getName() + ", Parameters=" + getParameters() + ", Count=" + getCount();
    }
}
