package com.renvivel.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of one activity: the must-have permissions decide
 * whether it may go on, the nice-to-have ones are asked along. When a must-have permission is
 * refused, the denied runnable runs, typically to explain and offer the app's settings screen.
 */
public class PermissionHelper {
    private static final int REQUEST_PERMISSIONS = 0x5045;
    private static final int REQUEST_SETTINGS = 0x5046;

    private Activity activity;
    private List<String> mustHave = new ArrayList<>();
    private Runnable onGranted;
    private Runnable onDenied;
    private Runnable afterSettings;

    /** True when every one of these permissions is granted. */
    public static boolean hasPermissions(Context context, Collection<String> permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The activity the requests and dialogs belong to; null detaches it. */
    public void attach(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks for the permissions not granted yet; runs onGranted at once when all must-have ones are
     * granted already, else once the user answered (onDenied when a must-have one was refused).
     */
    public void init(List<String> mustHaveList, List<String> niceToHaveList, Runnable onGranted, Runnable onDenied) {
        this.mustHave = mustHaveList != null ? new ArrayList<>(mustHaveList) : new ArrayList<String>();
        this.onGranted = onGranted;
        this.onDenied = onDenied;
        List<String> missing = new ArrayList<>();
        for (List<String> list : java.util.Arrays.asList(mustHaveList, niceToHaveList)) {
            if (list != null) {
                for (String permission : list) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        }
        if (missing.isEmpty()) {
            report(onGranted);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    private void report(Runnable granted) {
        Runnable next = activity != null && hasPermissions(activity, mustHave) ? granted : onDenied;
        if (next != null) {
            next.run();
        }
    }

    /** Handles the answer to this helper's request; false for another request code. */
    public boolean handlePermissionResult(int requestCode) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return false;
        }
        report(onGranted);
        return true;
    }

    /**
     * Handles the return from the app's settings screen opened by the permission dialog: the
     * dialog's goToSettings runs when the must-have permissions are granted now, else onDenied.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SETTINGS) {
            return false;
        }
        report(afterSettings);
        return true;
    }

    /**
     * Explains why the permissions are needed, offering the app's settings screen (goToSettings
     * runs when it returns with them granted) or leaving (leave runs). False when no dialog can be
     * shown.
     */
    public boolean showPermissionDialog(List<String> permissions, String hint, String goToSettingsText, String leaveText,
                                        final Runnable goToSettings, final Runnable leave) {
        final Activity current = activity;
        if (current == null || current.isFinishing()) {
            return false;
        }
        new AlertDialog.Builder(current)
                .setMessage(hint)
                .setCancelable(false)
                .setPositiveButton(goToSettingsText, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", current.getPackageName(), null));
                    afterSettings = goToSettings;
                    current.startActivityForResult(intent, REQUEST_SETTINGS);
                })
                .setNegativeButton(leaveText, (dialog, which) -> {
                    if (leave != null) {
                        leave.run();
                    }
                })
                .show();
        return true;
    }
}
