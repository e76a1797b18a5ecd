/*
 * Keeps one static PanZoomViewer, set from a View passed to setViewer.
 */
package com.renvivel.ycf.viewer;

import android.view.View;

import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomViewer;
import com.renvivel.ycf.masteraccess.Exporter;

import java.util.UUID;

public class PanZoomViewerHolder implements Exporter.ExportListener {
    private static PanZoomViewer viewer = null;

    static {
        UUID.randomUUID();
    }

    public static void setViewer(View view) {
        // Throws ClassCastException if the view is not a PanZoomViewer.
        viewer = (PanZoomViewer) view;
    }

}
