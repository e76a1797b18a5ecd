/*
 * Keeps a push registration id and its type in the app preferences under "registration_id" and
 * "registration_type"; saveRegistration writes both and the getters read them back.
 */
package com.torletro.beautycircle.registration;

import android.content.Context;

import com.torletro.beautycircle.BcPreferences;
import com.pf.common.utility.Log;

public class RegistrationHelper {
    public static String getRegistrationId() {
        String registrationId = BcPreferences.getPrefs().getString("registration_id", "");
        // An empty string, which is also the default when no id is stored, returns "" early; a
        // null value skips this branch and is returned as is.
        if (registrationId != null && registrationId.isEmpty()) {
            Log.d("Registration not found.");
            return "";
        }
        Log.d("registrationId=" + registrationId);
        return registrationId;
    }

    @Deprecated
    public static String getRegistrationIdCompat(Context context) {
        // The context argument is ignored.
        return getRegistrationId();
    }

    public static String getRegistrationType() {
        // Falls back to "firebase" when no type is stored.
        return BcPreferences.getPrefs().getString("registration_type", "firebase");
    }

    public static void saveRegistration(String newRegistrationId, String newRegistrationType) {
        Log.d("Saving regId(" + newRegistrationId + ") regType (" + newRegistrationType + ")");
        BcPreferences.getPrefs().putStringIfChanged("registration_id", newRegistrationId);
        BcPreferences.getPrefs().putStringIfChanged("registration_type", newRegistrationType);
    }
}
