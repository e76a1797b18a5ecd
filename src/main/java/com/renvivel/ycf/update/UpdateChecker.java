package com.renvivel.ycf.update;

import android.app.Activity;
import android.widget.Toast;

import com.pf.common.utility.ConnectivityUtil;
import com.renvivel.ycf.R;

/**
 * Whether the app can be updated from the store right now. The store page (app or web) needs a
 * network connection, so without one the update hint is not shown and the user is told why.
 */
public final class UpdateChecker {

    private UpdateChecker() {
    }

    /** True while a network connection is up, so the store page can be opened. */
    public static boolean isAvailable() {
        return ConnectivityUtil.isConnected();
    }

    /** Tells the user that the update cannot be reached now (no network). */
    public static void onUnavailable(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.network_not_available, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
