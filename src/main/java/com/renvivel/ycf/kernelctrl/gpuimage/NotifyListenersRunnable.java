/*
 * Posted by RenderCallback when the new GPU view gets its first filter. It tells the viewer's
 * listeners that the image is loaded.
 */
package com.renvivel.ycf.kernelctrl.gpuimage;

class NotifyListenersRunnable implements Runnable
{
    final RenderCallback renderCallback;

    NotifyListenersRunnable(final RenderCallback rc) {
        renderCallback = rc;
    }

    @Override public void run()
    {
        renderCallback.initTask.viewer.notifyImageLoaded();
    }
}
