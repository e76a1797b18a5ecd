package com.renvivel.ycf.widgetpool.sceneBasicView;

import com.renvivel.ycf.Globals;

class ResultRunnable implements Runnable {
    final ResultCallback callback;
    final boolean finished;

    ResultRunnable(ResultCallback callback, boolean isDownloadSuccess) {
        this.callback = callback;
        this.finished = isDownloadSuccess;
    }

    @Override
    public void run() {
        // On success, the dialog receives the pending timestamp as its saved image id. On failure
        // it is dismissed, which also clears resultDialogShowing.
        if(finished) {
            callback.dialog.setSavedImageId(Globals.getInstance().getPendingTimestamp());
        } else {
            callback.dialog.dismiss();
        }
    }
}
