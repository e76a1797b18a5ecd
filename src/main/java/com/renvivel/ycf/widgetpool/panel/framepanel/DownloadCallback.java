/*
 * Receives NetworkManager's download events for one frame grid item and passes each one to the UI
 * by posting a matching Runnable to that item. Every event first checks that the item's tag still
 * names the group position and child index the callback was built with. Grid items are list views
 * that can be bound to another frame while a download runs, so a mismatch drops the event.
 * Progress is capped at 100 percent before it is posted.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.pages.moreview.DownloadGridItem;
import com.renvivel.ycf.pages.moreview.MoreViewUtils;
import com.pf.common.utility.Log;

class DownloadCallback implements NetworkManager.UrlDownloadCallback {
    final FramePanelFull panel;
    final DownloadGridItem item;
    final int position;
    final int index;

    DownloadCallback(FramePanelFull panel, DownloadGridItem item, int position, int index) {
        this.panel = panel;
        this.item = item;
        this.position = position;
        this.index = index;
    }

    @Override
    public void onCancel(Void aVoid) {
        Log.i("BC_LOG", "DownloadFrameImgInfo#cancel");

        final FramePanelBase.DownloadInfo tag = (FramePanelBase.DownloadInfo) item.getTag();
        // Example: a callback built for (1, 3) whose item now carries tag (2, 0) returns here and
        // leaves the item untouched.
        if (tag.position != position || tag.index != index) {
            return;
        }
        // View.post queues the button change on the UI thread, whichever thread delivered this
        // callback.
        item.post(new CancelRunnable(DownloadCallback.this));
    }

    @Override
    public void onResult(String result) {
        Log.d("BC_LOG", "DownloadFrameImgInfo#complete: " + result);

        final FramePanelBase.DownloadInfo tag = (FramePanelBase.DownloadInfo) item.getTag();
        if (tag.position != position || tag.index != index) {
            return;
        }

        item.post(new CompleteRunnable(DownloadCallback.this, tag));
    }

    @Override
    public void onError(TaskFailure taskFailure) {
        Log.i("BC_LOG", "DownloadFrameImgInfo#error: " + taskFailure);

        final FramePanelBase.DownloadInfo tag = (FramePanelBase.DownloadInfo) item.getTag();
        if (tag.position != position || tag.index != index) {
            return;
        }

        item.post(new ErrorRunnable(DownloadCallback.this, tag));
    }

    @Override
    public void onProgress(ImmutableFraction immutableFraction) {
        // The cap keeps an overshooting fraction from showing above 100. It runs before the tag
        // check, so it is applied even to events that are then dropped.
        final int percent = Math.min(100, MoreViewUtils.toPercent(immutableFraction));

        final FramePanelBase.DownloadInfo tag = (FramePanelBase.DownloadInfo) item.getTag();
        if (tag.position != position || tag.index != index) {
            return;
        }

        item.post(new ProgressRunnable(DownloadCallback.this, tag, percent));
    }
}
