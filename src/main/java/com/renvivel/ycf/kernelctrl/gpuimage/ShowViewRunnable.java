/*
 * Runs on the UI thread after the GPU view's first frame. It makes the view visible, takes the
 * placeholder away and turns touch back on for the viewer. The spring panel keeps the placeholder
 * hidden in the viewer, and other panels remove it from the layout.
 */
package com.renvivel.ycf.kernelctrl.gpuimage;

import android.opengl.GLSurfaceView;
import android.view.View;

import com.renvivel.ycf.kernelctrl.status.StatusManager;

class ShowViewRunnable implements Runnable
{
    final RenderCallback renderCallback;

    ShowViewRunnable(final RenderCallback rc) {
        renderCallback = rc;
    }

    @Override public void run()
    {
        // The view and placeholder are the ones built for the same task, read from the callback
        // that posted this.
        final GLSurfaceView surfaceView = renderCallback.gpuImageView;
        if (surfaceView != null) {

            // Show image effect view created in InitImageTask.
            surfaceView.setAlpha(1F);

            // Hide or remove placeholder view.
            if(renderCallback.initTask.panel == StatusManager.Panel.PANEL_SPRING) {
                renderCallback.initTask.viewer.mPlaceholderView = renderCallback.placeholder;
                renderCallback.placeholder.setVisibility(View.GONE);
            }
            else {
                renderCallback.initTask.viewer.removeView(renderCallback.placeholder);
            }

            renderCallback.initTask.viewer.setEnabled(true);
        }
    }
}
