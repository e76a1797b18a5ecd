package com.pf.common.android;

import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.pf.common.utility.ForwardingSharedPreferences;
import com.pf.common.utility.NamedPreferences;

public class DeveloperMode
{
    private static final String LOG_TAG = "DeveloperUtils";
    private static final String PREF_DEVELOPER_TAG = "PREF_DEVELOPER_TAG";
    private static final String PREF_KEY_DEVELOPER_MODE = "PREF_KEY_DEVELOPER_MODE";

    private static boolean developerMode;
    private static boolean initialized = false;
    private static final Object lock = new Object();

    public static boolean isDeveloperMode()
    {
        // Fast path. The locked block rechecks initialized, so the preferences are read only once.
        if (initialized) {
            return developerMode;
        }
        synchronized (lock) {
            if (initialized)
                return developerMode;

            final ForwardingSharedPreferences prefs = new NamedPreferences(PREF_DEVELOPER_TAG);
            // A stored value wins. Without one, developer mode follows whether this is a debug
            // build.
            boolean cachedDeveloperMode = prefs.contains(PREF_KEY_DEVELOPER_MODE)
                    ? prefs.getBoolean(PREF_KEY_DEVELOPER_MODE, false)
                    : AppContext.isDebuggable();
            setCachedDeveloperMode(cachedDeveloperMode);
            Log.d(LOG_TAG, "Inited DeveloperUtils");

            initialized = true;
            return developerMode;
        }
    }

    /**
     * Changes only the in-memory value. The preference is written by persistDeveloperMode and read
     * only at first init.
     */
    public static void setCachedDeveloperMode(boolean cachedDeveloperMode)
    {
        DeveloperMode.developerMode = cachedDeveloperMode;
    }

    public static void persistDeveloperMode(boolean developerMode)
    {
        // Writes the preference only. The value cached for this run stays unchanged.
        new NamedPreferences(PREF_DEVELOPER_TAG).putBooleanIfChanged(PREF_KEY_DEVELOPER_MODE, developerMode);
    }

}
