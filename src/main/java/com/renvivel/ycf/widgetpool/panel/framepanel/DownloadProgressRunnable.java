/*
 * Carries one clamped percentage from the download callback to the grid cell. The value is applied
 * only while the cell still reports a download in progress; otherwise it is ignored.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

class DownloadProgressRunnable implements Runnable {

    final FrameDownloadCallback callback;
    final int progress;

    DownloadProgressRunnable(FrameDownloadCallback callback, int progress) {
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (callback.itemView.isInProgress()) {
            callback.itemView.setProgress(progress);
        }
    }
}
