/*
 * Posted by DownloadCallback when a frame download finishes: it marks the grid item as downloaded,
 * then applies the finished frame through the panel.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

import com.renvivel.ycf.pages.moreview.DownloadGridItem;

class CompleteRunnable implements Runnable {
    final DownloadCallback callback;
    final FramePanelBase.DownloadInfo tag;

    CompleteRunnable(DownloadCallback callback, FramePanelBase.DownloadInfo tag) {
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void run() {
        callback.item.setDownloadBtnState(DownloadGridItem.DownloadState.Downloaded);

        // The entry is looked up again from the tag's group position and child index. A released
        // adapter, which is null after the view is destroyed, or a missing entry skips applying
        // the frame.
        final FrameManager.FrameEntry entry = callback.panel.adapter != null
                ? callback.panel.adapter.getDownloadInfo(tag.position, tag.index)
                : null;

        if (entry != null) {
            callback.panel.applyFrame(entry);
        }
    }
}
