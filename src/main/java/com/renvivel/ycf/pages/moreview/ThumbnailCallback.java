/*
 * Receives the result of a template thumbnail download started by setTemplateThumbnail. It holds
 * the helper, the template id and the grid cell. Cancels and errors are only logged; on success it
 * posts a ThumbnailUpdater to the UI thread with the cached file path.
 */
package com.renvivel.ycf.pages.moreview;

import android.app.Activity;

import com.google.common.base.Joiner;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.pf.common.utility.Log;

import java.util.Arrays;

class ThumbnailCallback implements NetworkManager.UrlDownloadCallback {
    final DownloadItemHelper helper;
    final long tid;
    final DownloadGridItem item;

    ThumbnailCallback(DownloadItemHelper helper, long tid, DownloadGridItem thumbnail) {
        this.helper = helper;
        this.tid = tid;
        this.item = thumbnail;
    }

    @Override
    public void onCancel(final Void v) {
        Log.i(DownloadItemHelper.TAG,
                Joiner.on("").useForNull("null").join(Arrays.asList(
                        "[setThumbnail] cancel, tid: ", tid)));
    }

    @Override
    public void onProgress(final ImmutableFraction percent) {
    }

    @Override
    public void onError(final TaskFailure object) {
        if (object != null) {
            Log.i(DownloadItemHelper.TAG,
                    Joiner.on("").useForNull("null").join(Arrays.asList(
                            "[setThumbnail] error: ", object.toString(),
                            " tid: ", tid)));
        }
    }

    @Override
    public void onResult(final String path) {
        Log.i(DownloadItemHelper.TAG,
                Joiner.on("").useForNull("null").join(Arrays.asList(
                        "[setThumbnail] complete: ", path,
                        " tid: ", tid)));
        // The context is read when the result arrives; if it is null, the result is dropped.
        final Activity activity = (Activity) helper.context;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new ThumbnailUpdater(this, path));
    }
}
