/*
 * Stores brand-mode settings in the YOUCAMFUN_CONSULTATION_SETTING preference file; unset values
 * read as an empty brand id, an expiry of 0 and the production server.
 */
package com.renvivel.ycf.consultation;

import com.renvivel.ycf.Globals;
import com.pf.common.utility.NamedPreferences;

public enum ConsultationPreference {
    /**
     * Has no constants: the enum only groups static accessors and cannot be instantiated.
     */
    ;

    private static final NamedPreferences preferences = new NamedPreferences(Globals.getInstance(), "YOUCAMFUN_CONSULTATION_SETTING");

    private static final String BRAND_ID = "BRAND_ID";
    private static final String EXPIRED_DATE = "EXPIRED_DATE";
    private static final String USE_TEST_SERVER = "USE_TEST_SERVER";

    public static boolean isConfigured() {
        return preferences.hasEntries();
    }

    public static String getBrandId() {
        return preferences.getString(BRAND_ID, "");
    }

    public static long getExpiredDate() {
        // The default of 0 makes an unset expiry count as expired in
        // ConsultationModeUnit.isExpired.
        return preferences.getLong(EXPIRED_DATE, 0);
    }

    public static boolean isTestServer() {
        return preferences.getBoolean(USE_TEST_SERVER, false);
    }

    public static void setBrandId(String value) {
        preferences.putStringIfChanged(BRAND_ID, value);
    }

    public static void setExpiredDate(long value) {
        preferences.putLongIfChanged(EXPIRED_DATE, value);
    }

    public static void setTestServer(boolean value) {
        preferences.putBooleanIfChanged(USE_TEST_SERVER, value);
    }
}
