package com.renvivel.ycf.dialog;

import android.app.Activity;

import com.pf.common.utility.LifecycleGuards;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;

import app.dialogs.AlertDialog;

/**
 * Whether the store's upgrade prompt may be offered. A beta build is not the store's build, so
 * the store cannot upgrade it: instead of the prompt, the user is told that the content is not
 * supported by the beta build.
 */
public final class UpgradePrompt {

    private UpgradePrompt() {
    }

    public static boolean isUpgradeAllowed() {
        return !Globals.isBetaBuild();
    }

    /** Tells the user that the content needs a build that the store cannot install here. */
    public static void showBlocked(Activity activity) {
        if (!LifecycleGuards.activityCondition(activity).check()) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.unsupported_by_beta_build);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }
}
