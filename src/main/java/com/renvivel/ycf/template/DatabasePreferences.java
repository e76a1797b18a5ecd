/*
 * Keeps the template content version in a named preference store, reading 0.0 when none is saved.
 */
package com.renvivel.ycf.template;

import com.renvivel.ycf.Globals;
import com.pf.common.utility.NamedPreferences;

/**
 * Utility methods to access preferences of the template database.
 */
enum DatabasePreferences {
    /**
     * No constants, so the enum cannot be instantiated and serves only as a holder of static
     * methods.
     */
    ;
    private static final NamedPreferences preferences = new NamedPreferences(Globals.getInstance(), "YOUCAMFUN_TEMPLATE_SETTING");

    public static float getContentVersion() {
        return preferences.getFloat("CONTENT_VERSION_FOR_TEMPLATE_PARSER", 0.0f);
    }

    public static void setContentVersion(final float contentVersion) {
        preferences.putFloatIfChanged("CONTENT_VERSION_FOR_TEMPLATE_PARSER", contentVersion);
    }
}
