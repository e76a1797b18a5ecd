/*
 * Posted to a grid item by DownloadCallback after a cancelled frame download; it resets the item's
 * button so the frame can be downloaded again.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

import com.renvivel.ycf.pages.moreview.DownloadGridItem;

class CancelRunnable implements Runnable {
    final DownloadCallback callback;

    CancelRunnable(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.item.setDownloadBtnState(DownloadGridItem.DownloadState.CanDownload);
    }
}
