/*
 * Persists the template content version as a float in named preferences; 0 is the default when
 * nothing is stored, and it is also written before reparsing and on reset.
 */
package com.renvivel.ycf.funcamdatabase;

import com.renvivel.ycf.Globals;
import com.pf.common.utility.NamedPreferences;

enum DatabasePreferences
{;
    private static final NamedPreferences PREFERENCES = new NamedPreferences(Globals.getInstance(), "YOUCAMFUN_TEMPLATE_SETTING");

    public static float getContentVersion()
    {
        return PREFERENCES.getFloat("CONTENT_VERSION_FOR_TEMPLATE_PARSER", 0.0f);
    }

    public static void setContentVersion(float dbAppVersion)
    {
        PREFERENCES.putFloatIfChanged("CONTENT_VERSION_FOR_TEMPLATE_PARSER", dbAppVersion);
    }
}
