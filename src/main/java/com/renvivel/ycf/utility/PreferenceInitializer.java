/*
 * Calls four static methods in a fixed order: the two clearAllPreferences methods, then
 * ConsultationPreference.isConfigured, then CacheManager.clearAll.
 */
package com.renvivel.ycf.utility;

import com.renvivel.ycf.cache.CacheManager;
import com.renvivel.ycf.consultation.ConsultationPreference;
import com.renvivel.ycf.funcam.FunStickerPreferences;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;

public final class PreferenceInitializer {
    public static void initPreferences() {
        // Touches each preference store in turn.
        PreferenceHelper.clearAllPreferences();
        FunStickerPreferences.clearAllPreferences();
        // The boolean this returns is discarded.
        ConsultationPreference.isConfigured();
        CacheManager.clearAll();
    }
}
