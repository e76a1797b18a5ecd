package com.renvivel.ycf.monitor;

import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.FirebasePerformance;
import com.pf.common.utility.Log;
import com.renvivel.ycf.Globals;

/**
 * Switches Firebase Performance Monitoring on or off (the remote config flag
 * "performance_monitor_enable" decides). The switch is handed to Firebase only when the app has a
 * Firebase app set up (a build without a Firebase configuration has none); otherwise collection
 * stays off.
 */
public final class PerformanceMonitor {
    private static final String TAG = "PerformanceMonitor";

    private PerformanceMonitor() {
    }

    public static void setEnabled(boolean enabled) {
        if (FirebaseApp.getApps(Globals.getInstance().getApplicationContext()).isEmpty()) {
            Log.i(TAG, "no Firebase app: performance collection stays off");
            return;
        }
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(enabled);
    }
}
