/*
 * Every query reads the active network from ConnectivityManager through activeNetwork, which
 * answers null when there is no manager or no active network, and each caller treats null as
 * disconnected. The receiver helpers wrap the legacy connectivity broadcast.
 */
package com.pf.common.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pf.common.AppContext;

/**
 * The state of the device's network, and registration of receivers for its changes.
 */
public final class ConnectivityUtil {
    private ConnectivityUtil() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork(AppContext.get());
        return info != null && info.isConnected();
    }

    public static boolean isNetworkOff() {
        return !isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork(AppContext.get());
        // Only a connected Wi-Fi active network counts; Wi-Fi that is on but not the active
        // network reads false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "wifi", "mobile", another lower-case type name, or "none" when not connected. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                // Other types use their lower-cased name, e.g. ETHERNET becomes ethernet;
                // Locale.US keeps the lowering free of locale rules such as the Turkish dotless i.
                return info.getTypeName() != null ? info.getTypeName().toLowerCase(java.util.Locale.US) : "other";
        }
    }

    /** The receiver hears every change of connectivity. */
    @SuppressWarnings("deprecation")
    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // Must get the same context and receiver that registerReceiver was given; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        context.unregisterReceiver(receiver);
    }
}
