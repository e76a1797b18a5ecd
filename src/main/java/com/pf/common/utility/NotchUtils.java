/*
 * Detects notched screens once, when the class loads, and caches the result in two static flags.
 * One flag comes from a vendor feature reported by the package manager, the other from one
 * manufacturer and model pair. applyNotchMode uses hasNotch to clear fullscreen and set the status
 * bar color only on such devices.
 */
package com.pf.common.utility;

import android.os.Build;
import android.view.Window;

import com.pf.common.AppContext;

public class NotchUtils {
    private static final boolean hasOppoNotch;
    private static final boolean isSugarC21;

    static {
        hasOppoNotch = AppContext.get().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        isSugarC21 = isSugarC21Device();
    }

    static void applyNotchMode(Window window, int color) {
        if (hasNotch()) {
            StatusBarUtils.clearFullscreenFlag(window);
            StatusBarUtils.applyStatusBarColor(window, color);
        }
    }

    public static boolean hasNotch() {
        return hasOppoNotch || isSugarC21;
    }

    private static boolean isSugarC21Device() {
        return "SUGAR".equalsIgnoreCase(Build.MANUFACTURER) && "SUGAR C21".equalsIgnoreCase(Build.MODEL);
    }
}
