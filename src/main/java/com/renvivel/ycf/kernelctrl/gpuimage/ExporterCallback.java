/*
 * Finishes exporter setup once GLViewEngine delivers the effect filter that
 * InitImageTask.initExporter asked for. On success the exporter gets the higher-quality source
 * bitmap and that filter, and an ExporterCompleteCallback waits for its first frame. On error,
 * input is re-enabled and the init listener hears at once that the load has finished.
 */
package com.renvivel.ycf.kernelctrl.gpuimage;

import com.torletro.clgpuimage.GlFilter;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine.Callback;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.pf.common.utility.Log;

class ExporterCallback implements Callback<GlFilter>
{
    final InitImageTask initTask;

    ExporterCallback(final InitImageTask t) {
        initTask = t;
    }

    @Override public void onSuccess(final Object extra, final GlFilter filter)
    {
        initTask.viewer.mExporter.init(initTask.viewer.state.higherSourceBitmap,filter);
        ExporterCompleteCallback callback = new ExporterCompleteCallback(this);
        initTask.viewer.mExporter.setFrameListener(callback);
        // The frame that this update draws fires ExporterCompleteCallback.onPostRender, which ends
        // the load.
        initTask.viewer.mExporter.update();
    }

    @Override
    public void onError(Object extra, String message)
    {
        Log.i("BC_LOG", "");
        StatusManager.getInstance().setEnabled(true);
        if(initTask.viewer.mInitImageListener != null)
            initTask.viewer.mInitImageListener.onInitImageFinished();
    }
}
