/*
 * Base activity that adds network-related UI: an error dialog whose retry button calls a listener
 * supplied by a subclass, a no-network dialog that finishes the activity when dismissed, and a
 * waiting cursor drawn inside the layout's dialogContainer. The waitingView field records whether
 * the cursor is showing. showWaitingCursor inflates the cursor only when none is shown, and the
 * returned controller's close clears the container and resets the field. On create, if the
 * language code differs from the stored one, GetStatusTask's status cache is cleared. The cursor
 * methods need a view with id dialogContainer in the layout.
 */
package com.renvivel.ycf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.LocaleHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetStatusTask;
import com.renvivel.ycf.indicator.LoadingIndicator;

import app.dialogs.AlertDialog;

public class NetworkBaseActivity extends BaseActivity {
    private View waitingView;


    /**
     * Subclasses override this to supply retry behaviour; the default null makes the retry button
     * run nothing extra.
     */
    protected View.OnClickListener getRetryListener() {
        return null;
    }


    public void showErrorDialog(final String message) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.more_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                View.OnClickListener listener = getRetryListener();
                if (listener != null) {
                    // The listener receives a null view, so implementations must not use the
                    // argument.
                    listener.onClick(null);
                }
            }
        });
        builder.setPositiveButtonColor(Globals.getInstance().getResources().getColor(R.color.no_network_dialog_ok));
        builder.setPositiveButtonStyle(AlertDialog.TextStyle.BOLD);
        builder.show();
    }


    /**
     * Repeated calls while the cursor is showing add no second view, yet each call returns a new
     * controller, and closing any one of them removes the cursor. Making the container clickable
     * lets it consume taps while the cursor is shown.
     */
    public LoadingIndicator showWaitingCursor() {
        if (waitingView == null) {
            final ViewGroup dialogContainer = (ViewGroup) findViewById(R.id.dialogContainer);
            waitingView = LayoutInflater.from(this).inflate(R.layout.waiting_cursor_dialog, dialogContainer, false);

            dialogContainer.addView(waitingView);

            dialogContainer.setClickable(true);
        }

        return new WaitingCursorController();
    }

    public void showNoNetworkDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.network_not_available);
        builder.setPositiveButton(R.string.dialog_Ok, null);
        builder.setPositiveButtonColor(Globals.getInstance().getResources().getColor(R.color.no_network_dialog_ok));
        builder.setPositiveButtonStyle(AlertDialog.TextStyle.BOLD);
        // The dismiss listener is attached to the dialog returned by show, so any dismissal of the
        // dialog finishes the activity.
        AlertDialog dialog = builder.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Comparing the stored language code with the current locale means a language change
        // between launches clears the cached status results.
        String lastLang = PreferenceHelper.getLanguageCode(this, "");
        String newLang = LocaleHelper.getLocale();

        if (!lastLang.equals(newLang)) {
            GetStatusTask.clearStatusCache();
        }
    }

    private class WaitingCursorController implements LoadingIndicator {
        @Override
        public void close() {
            if (waitingView != null) {
                final ViewGroup dialogContainer = (ViewGroup) findViewById(R.id.dialogContainer);

                // removeAllViews removes every child of the container, not only the waiting view.
                // Resetting waitingView lets the next showWaitingCursor inflate a fresh view, and
                // it makes a second close do nothing.
                dialogContainer.removeAllViews();
                dialogContainer.setClickable(false);
                waitingView = null;
            }
        }
    }
}
