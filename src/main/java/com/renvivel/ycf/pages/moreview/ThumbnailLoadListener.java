/*
 * Receives the outcome of one thumbnail download for one tid and one cell. Only a result does any
 * work. It checks that the weakly held activity still passes the lifecycle guard, then hands the
 * path to a ThumbnailApplyRunnable on the main thread. Cancel and error are only logged, which
 * leaves the cell's thumbnail in its reset state.
 */
package com.renvivel.ycf.pages.moreview;

import android.app.Activity;

import com.google.common.base.Joiner;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;

import java.lang.ref.WeakReference;
import java.util.Arrays;

class ThumbnailLoadListener implements NetworkManager.UrlDownloadCallback {
    /**
     * Shares the adapter's log tag, so thumbnail logs appear alongside the adapter's own.
     */
    private static final String TAG = "DownloadItemAdapter";

    final DownloadItemAdapter adapter;
    final long tid;
    /**
     * Untyped weak reference to the activity, which onResult casts to Activity.
     */
    final WeakReference reference;
    final DownloadGridItem item;

    ThumbnailLoadListener(DownloadItemAdapter adapter, long tid, WeakReference reference, DownloadGridItem item) {
        this.adapter = adapter;
        this.tid = tid;
        this.reference = reference;
        this.item = item;
    }

    @Override
    public void onCancel(Void aVoid) {
        Log.i(TAG, Joiner.on("").useForNull("null").join(Arrays.asList("[setThumbnail] cancel", ", tid: ", tid)));
    }

    /**
     * Progress is ignored for thumbnail downloads.
     */
    @Override
    public void onProgress(ImmutableFraction fraction) {
    }

    @Override
    public void onResult(String thumbPath) {
        Log.i(TAG, Joiner.on("").useForNull("null").join(Arrays.asList("[setThumbnail] complete: " + thumbPath, " tid: " + tid)));
        if (!LifecycleGuards.activityCondition((Activity) reference.get()).check()) {
            return;
        }
        Globals.runOnMainThread(new ThumbnailApplyRunnable(this, thumbPath));
    }

    @Override
    public void onError(TaskFailure e) {
        if (e != null) {
            Log.i(TAG, Joiner.on("").useForNull("null").join(Arrays.asList("[setThumbnail] error: ", e.toString(), " tid: " + tid)));
        }
    }
}
