/*
 * Clears the panel's errorDialog field when the no-network dialog is dismissed, so a later
 * download error can show a new dialog.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

import android.content.DialogInterface;

class ErrorDialogDismissListener implements DialogInterface.OnDismissListener {
    final ErrorDialogRunnable callback;

    ErrorDialogDismissListener(ErrorDialogRunnable errorDialogRun) {
        callback = errorDialogRun;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        callback.callback.callback.panel.errorDialog = null;
    }
}
