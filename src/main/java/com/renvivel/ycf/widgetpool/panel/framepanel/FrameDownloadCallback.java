/*
 * Receives network events for one frame download started from the panel and passes each one to the
 * UI thread as a small runnable posted on the grid cell. An event is forwarded only if the cell's
 * tag still equals the position the download was started for. This matters because the cell may
 * have been rebound to another position since the download began.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.pages.moreview.MoreViewUtils;
import com.pf.common.utility.Log;

class FrameDownloadCallback implements NetworkManager.UrlDownloadCallback {
    final FramePanel panel;
    final int position;
    final FrameItemView itemView;
    final long frameId;

    FrameDownloadCallback(FramePanel panel,
                                 int position,
                                 FrameItemView itemView,
                                 long frameId) {
        this.panel = panel;
        this.position = position;
        this.itemView = itemView;
        this.frameId = frameId;
    }

    @Override
    public void onCancel(Void id) {
        Log.i("FramePanel", "DownloadFrameImgInfo#cancel");
        // The same tag-against-position check guards each callback below; if the positions differ,
        // the event is only logged.
        if (position == (Integer)itemView.getTag()) {
            itemView.post(new DownloadCancelRunnable(this));
        }
    }

    @Override
    public void onResult(String result) {
        Log.v("FramePanel", "DownloadFrameImgInfo#complete: " + result);
        if (position == (Integer)itemView.getTag()) {
            itemView.post(new DownloadCompleteRunnable(this));
        }
    }

    @Override
    public void onError(TaskFailure result) {
        Log.i("FramePanel", "DownloadFrameImgInfo#error: " + result);
        if (position == (Integer)itemView.getTag()) {
            itemView.post(new DownloadErrorRunnable(this));
        }
    }

    @Override
    public void onProgress(ImmutableFraction progress) {
        // The percentage is capped at 100 before display; for example, a computed 102 is shown as
        // 100.
        int p = MoreViewUtils.toPercent(progress);
        p = Math.min(p, 100);
        Log.v("FramePanel", "DownloadFrameImgInfo#progress: " + p);
        if (position == (Integer)itemView.getTag()) {
            itemView.post(new DownloadProgressRunnable(this, p));
        }
    }
}
