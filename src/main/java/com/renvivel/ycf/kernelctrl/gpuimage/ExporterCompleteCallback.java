/*
 * Ends the exporter branch of image loading when the exporter has drawn its first frame.
 */
package com.renvivel.ycf.kernelctrl.gpuimage;

import com.torletro.clgpuimage.GPUImageRenderer;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.pf.common.utility.Log;

class ExporterCompleteCallback implements GPUImageRenderer.RenderListener
{
    final ExporterCallback exporterCallback;

    ExporterCompleteCallback(final ExporterCallback ec) {
        exporterCallback = ec;
    }

    @Override public void onPreRender() {}

    @Override public void onPostRender()
    {
        Log.i("BC_LOG", "");
        // Detaching first stops later frames from running this again. The source reference is
        // dropped only after it has been drawn, and then input is re-enabled and the load is
        // reported finished.
        exporterCallback.initTask.viewer.mExporter.setFrameListener(null);
        exporterCallback.initTask.viewer.state.higherSourceBitmap = null;
        StatusManager.getInstance().setEnabled(true);
        if(exporterCallback.initTask.viewer.mInitImageListener != null)
            exporterCallback.initTask.viewer.mInitImageListener.onInitImageFinished();
    }
}
