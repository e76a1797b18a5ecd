/*
 * Static helpers for the rule notifications: Wi-Fi and screen state read from system services,
 * date parsing in two fixed patterns, and numeric comparison of dotted version strings.
 */
package com.renvivel.rulenotification;

import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;

import com.pf.common.AppContext;
import com.pf.common.utility.DateTimeUtils;

import java.util.Date;

public class NotificationUtils {
    /**
     * Check whether Wi-Fi is connected
     *
     * @return true if connected, otherwise false
     */
    public static boolean isWifiConnected() {
        // True only when an active network exists, is connected and is of Wi-Fi type. A missing
        // service or no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext
                .get().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isConnected = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }
        return isConnected;
    }

    /**
     * True only when the device is interactive and the keyguard is not locked. A missing
     * PowerManager gives false, while a missing KeyguardManager counts as unlocked.
     */
    public static boolean isScreenOnAndUnlocked() {
        PowerManager powerManager = (PowerManager) AppContext
                .get().getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) AppContext
                .get().getSystemService(Context.KEYGUARD_SERVICE);

        boolean isInteractive = false;
        if (powerManager != null) {
            // API 21+ uses isInteractive; older versions fall back to isScreenOn.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                isInteractive = powerManager.isInteractive();
            } else {
                isInteractive = powerManager.isScreenOn();
            }
        }

        boolean isLocked = false;
        if (keyguardManager != null) {
            isLocked = keyguardManager.isKeyguardLocked();
        }

        return isInteractive && !isLocked;
    }

    public static Date parseDate(String date, boolean invalidReturnNull) {
        // Tries the pattern with seconds first and then the one without; invalidReturnNull is
        // passed through to decide what a string matching neither pattern returns.
        return DateTimeUtils.parseDateWithFormats(date, invalidReturnNull, "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm");

    }

    /**
     * The version is x.x.x.x....
     *
     * @return -1: Version1 < Version2,  0: Version1 == Version2,   1: Version1 > Version2
     */
    public static int compareVersion(String version1, String version2) {
        // Either value being null gives -1, even when both are null.
        if (version1 == null || version2 == null) {
            return -1;
        }

        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");

        // The shorter version is padded with zeros, so "1.2" equals "1.2.0". Parts compare as
        // numbers, so "1.10" beats "1.9" with result 1. A non-numeric part makes parseInt throw
        // NumberFormatException.
        int length = Math.max(version1Array.length, version2Array.length);

        for (int i = 0; i < length; i++) {
            int version1Element = (i < version1Array.length) ? Integer.parseInt(version1Array[i]) : 0;
            int version2Element = (i < version2Array.length) ? Integer.parseInt(version2Array[i]) : 0;


            if (version1Element < version2Element) {
                return -1;
            } else if (version1Element > version2Element) {
                return 1;
            }
        }
        return 0;
    }
}
