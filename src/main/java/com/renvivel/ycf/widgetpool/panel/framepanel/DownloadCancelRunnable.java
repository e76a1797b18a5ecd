/*
 * Posted to the grid cell when a frame download is cancelled; it turns in-place download back on
 * for that cell.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

class DownloadCancelRunnable implements Runnable {
    final FrameDownloadCallback callback;

    DownloadCancelRunnable(FrameDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.itemView.setCanInPlaceDownload(true);
    }
}
