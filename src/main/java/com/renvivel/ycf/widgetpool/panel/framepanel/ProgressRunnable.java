/*
 * Posted by DownloadCallback for each progress event. It writes the percentage to the grid item
 * only while the tag's state is Downloading, so events that arrive after a cancel or an error are
 * ignored.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

import com.renvivel.ycf.pages.moreview.DownloadGridItem;

class ProgressRunnable implements Runnable {
    final DownloadCallback callback;
    final FramePanelBase.DownloadInfo tag;
    final int progress;

    ProgressRunnable(DownloadCallback callback, FramePanelBase.DownloadInfo tag, int progress) {
        this.callback = callback;
        this.tag = tag;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (tag.state == DownloadGridItem.DownloadState.Downloading) {
            callback.item.setProgress(progress);
        }
    }
}
