/*
 * Watches a new GPU view's renderer for a filter change and a finished frame. A filter change
 * posts NotifyListenersRunnable and a finished frame posts ShowViewRunnable, both to the handler
 * that initGPUImageView created on the UI thread. Once both events have happened, this object
 * detaches itself from both listener slots, so later frames and filters no longer reach it.
 */
package com.renvivel.ycf.kernelctrl.gpuimage;

import android.os.Handler;
import android.widget.ImageView;

import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.clgpuimage.GlFilter;

class RenderCallback implements GPUImageRenderer.RenderListener, GPUImageRenderer.FilterChangeListener
{
    final InitImageTask initTask;
    final Handler handler;
    final GPUImageViewer.GPUImageView gpuImageView;
    final ImageView placeholder;

    private boolean secondCallbackDone;
    private boolean firstCallbackDone;

    RenderCallback(final InitImageTask i,final Handler h,
                   final GPUImageViewer.GPUImageView gi,final ImageView iv) {
        initTask = i;
        handler = h;
        gpuImageView = gi;
        placeholder = iv;

        // Indicates if FilterChangeListener or RenderListener have been called.
        secondCallbackDone = false;
        firstCallbackDone = false;
    }

    @Override public void onPreRender() {}
    // Both listeners are removed once both callbacks have fired.
    @Override public void onPostRender() {
        handler.post(new ShowViewRunnable(this));
        // Each flag is set after its post, so the check below sees whether the other event has
        // already happened. Whichever event comes second does the detaching.
        secondCallbackDone = true;
        if(firstCallbackDone) {
            gpuImageView.getRender().setRenderListener(null);
            gpuImageView.getRender().setFilterChangeListener(null);
        }
    }
    @Override public void onFilterChanged(final GlFilter filter) {
        handler.post(new NotifyListenersRunnable(this));
        firstCallbackDone = true;
        if(secondCallbackDone) {
            gpuImageView.getRender().setRenderListener(null);
            gpuImageView.getRender().setFilterChangeListener(null);
        }
    }
}
