package com.renvivel.ycf.widgetpool.common;

import android.graphics.Bitmap;

import com.renvivel.ycf.Globals;
import com.pf.common.utility.Log;

/**
 * Hears the end of a PerfectShotProcessor run for its viewer: success is already shown by the
 * viewer (DrawCompleteTask); a failure is reported and the viewer's render callback is still told
 * that rendering is over.
 */
final class ProcessCallback {
    private final PerfectShotImageViewer viewer;

    ProcessCallback(PerfectShotImageViewer viewer) {
        this.viewer = viewer;
    }

    void onProcessed(Bitmap bitmap) {
        Log.d("BC_LOG", "[PerfectShotImageViewer] processed " + (bitmap != null));
    }

    void onFailure(Exception e) {
        Globals.reportException(e);
        if (viewer.renderCallback != null) {
            viewer.renderCallback.onRenderDone();
        }
    }
}
