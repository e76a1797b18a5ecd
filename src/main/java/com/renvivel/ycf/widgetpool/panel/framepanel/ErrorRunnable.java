/*
 * Posted by DownloadCallback when a frame download fails: it resets the item's button to
 * downloadable and shows a network-unavailable dialog. The dialog's retry button runs
 * RetryRunnable, which replays the panel's item handler for this tag.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

import android.app.Activity;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.pages.moreview.DownloadGridItem;

class ErrorRunnable implements Runnable {
    final DownloadCallback callback;
    final FramePanelBase.DownloadInfo tag;

    ErrorRunnable(DownloadCallback callback, FramePanelBase.DownloadInfo tag) {
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void run() {
        final Activity activity = callback.panel.getActivity();
        // A detached fragment has no activity to host the dialog, so the button is not reset
        // either.
        if (activity == null) {
            return;
        }

        callback.item.setDownloadBtnState(DownloadGridItem.DownloadState.CanDownload);

        Globals.getInstance().getDialogUtils().showMessage(
                activity,
                R.string.network_not_available,
                R.string.dialog_Ok,
                null,
                R.string.more_retry,
                new RetryRunnable(this));
    }
}
