/*
 * Contract for objects that CallbackRegistry.notifyCallbacks calls refresh() on.
 */
package com.renvivel.ycf.kernelctrl.callback;

import android.graphics.Matrix;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;

public interface Refreshable {
    void refresh();

    /**
     * Plain mutable holder grouping image, view and display sizes, a matrix, an orientation, and
     * start and end scales and bounds.
     */
    static class ViewState {
        public int displayWidth;
        public int displayHeight;
        public float startScale;
        public float endScale;
        public int imageWidth;
        public int imageHeight;
        public int viewWidth;
        public int viewHeight;
        public Matrix matrix;
        public UIImageOrientation orientation;
        public ImageViewer.ViewBounds startBounds;
        public ImageViewer.ViewBounds endBounds;
    }
}
