package com.renvivel.ycf.widgetpool.common;

import android.graphics.Bitmap;

/**
 * Posted by PerfectShotImageViewer.drawPerfectShot: shows the finished bitmap in the viewer and
 * tells its render callback.
 */
final class DrawCompleteTask implements Runnable {
    private final PerfectShotImageViewer viewer;
    private final Bitmap bitmap;

    DrawCompleteTask(PerfectShotImageViewer viewer, Bitmap bitmap) {
        this.viewer = viewer;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        viewer.setImageBitmap(bitmap);
        if (viewer.renderCallback != null) {
            viewer.renderCallback.onRenderDone();
        }
    }
}
