/*
 * restart builds the package's launch intent, marks it with the reason and the optional forward
 * intent, asks AlarmManager to fire it shortly afterwards, then kills the current process; the
 * relaunched activity reads those extras back with getRestartReason and getForwardIntent. The two
 * overloads without a forward intent pass null through to the three-argument form.
 */
package com.pf.common.restart;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.pf.common.utility.Log;

/**
 * Restarts the app: the launcher activity is scheduled to open again with the reason of the
 * restart (and, if given, the intent to forward to), and this process ends.
 */
public final class RestartService {
    /**
     * Both keys are shared by the writer, restart, and the two readers below; they must stay the
     * same on both sides.
     */
    private static final String EXTRA_REASON = "RestartService.reason";
    private static final String EXTRA_FORWARD = "RestartService.forward";

    private RestartService() {
    }

    public static void restart(Context context, String reason) {
        restart(context, reason, null);
    }

    public static void restartApp(Context context, int reasonResId) {
        restart(context, context.getString(reasonResId));
    }

    /** forward is the intent the relaunched app opens next (see {@link #getForwardIntent}). */
    public static void restart(Context context, String reason, Intent forward) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launcher activity nothing is scheduled and the process keeps running.
        if (launch == null) {
            Log.e("RestartService", "no launcher activity; not restarting");
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launch.putExtra(EXTRA_REASON, reason);
        if (forward != null) {
            launch.putExtra(EXTRA_FORWARD, forward);
        }
        // CANCEL_CURRENT drops any earlier pending intent with request code 0, so its stale extras
        // are not reused; FLAG_IMMUTABLE exists only from API 23.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pending = PendingIntent.getActivity(context, 0, launch, flags);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm != null) {
            alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 200, pending);
        }
        Log.i("RestartService", "restart: " + reason);
        // Killing comes last, after the alarm is set; nothing after this line runs.
        Process.killProcess(Process.myPid());
    }

    public static Intent getForwardIntent(Intent intent) {
        return intent != null ? (Intent) intent.getParcelableExtra(EXTRA_FORWARD) : null;
    }

    public static String getRestartReason(Intent intent) {
        return intent != null ? intent.getStringExtra(EXTRA_REASON) : null;
    }
}
