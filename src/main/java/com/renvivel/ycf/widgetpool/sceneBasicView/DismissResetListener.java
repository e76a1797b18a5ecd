/*
 * Clears the toolbar's resultDialogShowing flag when the result dialog is dismissed, so the export
 * button can open it again.
 */
package com.renvivel.ycf.widgetpool.sceneBasicView;

import android.content.DialogInterface;

class DismissResetListener implements DialogInterface.OnDismissListener {
    final ResultDialogClickListener listener;

    DismissResetListener(ResultDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        listener.toolBar.resultDialogShowing = false;
    }
}
