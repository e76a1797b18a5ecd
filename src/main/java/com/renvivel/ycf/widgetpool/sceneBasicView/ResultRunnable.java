/*
 * Runs on the main thread after an export: a result that needs saving gives the dialog the pending
 * timestamp from Globals as its saved image id, and otherwise the dialog is dismissed.
 */
package com.renvivel.ycf.widgetpool.sceneBasicView;

import com.renvivel.ycf.Globals;

class ResultRunnable implements Runnable {
    final ResultCallback callback;
    final boolean needsSaving;

    ResultRunnable(ResultCallback callback, boolean needsSaving) {
        this.callback = callback;
        this.needsSaving = needsSaving;
    }

    @Override
    public void run() {
        if(needsSaving) {
            callback.dialog.setSavedImageId(Globals.getInstance().getPendingTimestamp());
        } else {
            callback.dialog.dismiss();
        }
    }
}
