package ui.utility.callback;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.pf.common.R;
import com.pf.common.utility.AppInfoUtils;
import com.pf.common.utility.LifecycleFilter;
import com.pf.common.utility.NamedPreferences;
import com.pf.common.utility.ResUtils;

import app.dialogs.AlertDialog;
import ui.utility.GdprRegion;

/**
 * The BIPA (biometric information) consent step that comes before face features, backup and
 * sharing. In the US the user is asked once; the agreement is stored, a refusal is not (the next
 * flow asks again). Outside the US, or once agreed, the flow passes at once.
 * <p>
 * The listener hears: onStart when no dialog is needed, onResume when the dialog shows, onPause
 * when the user agrees, onStop when the user refuses, and onEvent(title, url) for "more info".
 */
public final class BackupConfirmFlow {
    private static final String PREF_KEY_BIPA_AGREE = "PREF_KEY_BIPA_AGREE";

    /** Opened on first use, after the application context is set. */
    private static final class Preferences {
        static final NamedPreferences INSTANCE = new NamedPreferences("PREF_KEY_BIPA");
    }

    private boolean dismissed;

    /** True once the user has refused the dialog of this flow, and while consent is still needed (not yet agreed). */
    public boolean isDismissed() {
        return dismissed || needsConsent();
    }

    public static boolean needsConsent() {
        return GdprRegion.isInUs() && !Preferences.INSTANCE.getBoolean(PREF_KEY_BIPA_AGREE, false);
    }

    public void start(final Activity activity, final Listener listener) {
        if (!needsConsent()) {
            dismissed = false;
            listener.onStart();
            return;
        }
        // Nothing is shown on an activity that is going away; the flow stays undecided.
        if (!LifecycleFilter.isActivityActive(activity)) {
            return;
        }
        final String title = ResUtils.getString(R.string.bipa_dialog_title);
        final String message = ResUtils.getString(R.string.bipa_description_1) + "\n\n"
                + ResUtils.getString(R.string.bipa_description_2) + "\n\n"
                + ResUtils.getString(R.string.bipa_description_3);
        final String moreInfoUrl = String.format(ResUtils.getString(R.string.bc_url_privacy_policy),
                AppInfoUtils.getLocaleCode());

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.bipa_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.INSTANCE.putBoolean(PREF_KEY_BIPA_AGREE, true);
                        dismissed = false;
                        listener.onPause();
                    }
                })
                .setNegativeButton(R.string.bipa_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissed = true;
                        listener.onStop();
                    }
                })
                .setButton(DialogInterface.BUTTON_NEUTRAL, R.string.bipa_description_more_info, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onEvent(title, moreInfoUrl);
                        // The button closed the dialog; the question stays open until answered.
                        if (LifecycleFilter.isActivityActive(activity)) {
                            ((Dialog) dialog).show();
                        }
                    }
                })
                .show();
        if (dialog != null) {
            listener.onResume();
        }
    }
}
