/*
 * Runs on the grid cell when a frame download fails. If the panel still has an activity, it
 * re-enables in-place download and queues the no-network dialog on the UI thread.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

import android.app.Activity;

class DownloadErrorRunnable implements Runnable {
    final FrameDownloadCallback callback;

    DownloadErrorRunnable(FrameDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        final Activity activity = callback.panel.getActivity();
        if(activity == null){
            return;
        }
        callback.itemView.setCanInPlaceDownload(true);
        activity.runOnUiThread(new ErrorDialogRunnable(this, activity));
    }
}
