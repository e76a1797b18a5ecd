/*
 * Hands out the app's default shared preferences, looked up through AppContext.get() so callers
 * need not pass a Context.
 */
package com.renvivel.utility;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pf.common.AppContext;

/**
 * The app's default shared preferences.
 */
public final class PreferenceUtil {
    /**
     * Private so this holder of static helpers is never instantiated.
     */
    private PreferenceUtil() {
    }

    public static SharedPreferences getDefault() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.get());
    }
}
