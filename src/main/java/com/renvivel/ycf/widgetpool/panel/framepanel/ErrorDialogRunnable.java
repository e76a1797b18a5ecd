/*
 * Builds and shows the no-network alert for a failed frame download, reaching the panel through
 * the error runnable and its download callback. The panel's errorDialog field acts as a one-dialog
 * guard: a dialog is shown only while the field is null, and the attached dismiss listener resets
 * it. Repeated failures while a dialog is open therefore add nothing.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

import android.app.Activity;

import com.renvivel.ycf.R;

import app.dialogs.AlertDialog;

class ErrorDialogRunnable implements Runnable {
    final DownloadErrorRunnable callback;
    final Activity activity;

    ErrorDialogRunnable(DownloadErrorRunnable errorRun, Activity activity) {
        callback = errorRun;
        this.activity = activity;
    }
    @Override
    public void run() {
        if (callback.callback.panel.errorDialog == null) {
            final Activity act = this.activity;
            final FramePanel panel = callback.callback.panel;
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setMessage(R.string.network_not_available);
            builder.setPositiveButton(R.string.dialog_Ok, null);
            builder.setPositiveButtonColor(callback.callback.panel.getResources().getColor(R.color.no_network_dialog_ok));
            builder.setPositiveButtonStyle(AlertDialog.TextStyle.BOLD);
            panel.errorDialog = builder.show();
            callback.callback.panel.errorDialog.setOnDismissListener(new ErrorDialogDismissListener(this));
        }
    }
}
