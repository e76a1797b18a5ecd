/*
 * Runs on the grid cell after a frame download finishes. It turns off in-place download, then
 * replays a grid click on the same position so the panel's click handling runs again.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

class DownloadCompleteRunnable implements Runnable {
    final FrameDownloadCallback callback;

    DownloadCompleteRunnable(FrameDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.itemView.setCanInPlaceDownload(false);
        callback.panel.gridView.performItemClick(callback.itemView, callback.position, callback.frameId);
    }
}
