package com.renvivel.utility;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Feature switches from Firebase Remote Config, with the app's defaults file (res/xml, a
 * defaultsMap of key/value entries) as the values in force until a fetch activates others. When
 * no Firebase app is set up in this process, the defaults file alone answers.
 */
public final class RemoteConfigHelper {
    private static final String TAG = "RemoteConfigHelper";
    /** Debug builds fetch on every start; release builds at most once an hour. */
    private static final long FETCH_INTERVAL_SECONDS = 3600L;

    private RemoteConfigHelper() {
    }

    /** Sets the defaults from the xml resource and starts a fetch whose values take effect when it ends. */
    public static void setDefaults(boolean debug, int xmlRes) {
        final FirebaseRemoteConfig config = getConfig();
        if (config == null) {
            Log.i(TAG, "no Firebase app: the defaults file answers");
            return;
        }
        config.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(debug ? 0L : FETCH_INTERVAL_SECONDS)
                .build());
        config.setDefaultsAsync(xmlRes);
        config.fetchAndActivate();
    }

    /** The switch's value: the remote one, else the defaults file's, else def. */
    public static boolean getBoolean(boolean debug, int xmlRes, String key, boolean def) {
        final FirebaseRemoteConfig config = getConfig();
        if (config != null) {
            if (config.getValue(key).getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
                return def;
            }
            return config.getBoolean(key);
        }
        final String value = readDefaults(xmlRes).get(key);
        if (debug) {
            Log.i(TAG, key + " = " + value + " (defaults file)");
        }
        return value != null ? Boolean.parseBoolean(value.trim()) : def;
    }

    private static FirebaseRemoteConfig getConfig() {
        final Context context = AppContext.get();
        if (context == null || FirebaseApp.getApps(context).isEmpty()) {
            return null;
        }
        return FirebaseRemoteConfig.getInstance();
    }

    /** The key/value entries of a defaultsMap xml resource; empty when it cannot be read. */
    private static Map<String, String> readDefaults(int xmlRes) {
        final Map<String, String> values = new HashMap<>();
        XmlResourceParser parser = null;
        try {
            parser = AppContext.get().getResources().getXml(xmlRes);
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key.trim(), value);
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "cannot read defaults: " + e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return values;
    }
}
