/*
 * GPUImageBaseView subclass that exposes its inherited GPUImage, releases it when the view leaves
 * the window, and forwards a frame-rate listener to that image's renderer.
 */
package com.renvivel.ycf.kernelctrl.gpuimage.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.GPUImageBaseView;
import com.torletro.clgpuimage.GPUImageRenderer;

public class GPUImageCameraView extends GPUImageBaseView {

    public GPUImageCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPUImage getGPUImage() {
        return this.gpuImage;
    }

    @Override
    protected void onDetachedFromWindow() {
        // In edit mode, a design-tool preview, the method returns before releasing anything.
        if (isInEditMode()) {
            return;
        }
        this.gpuImage.release();
        super.onDetachedFromWindow();
    }

    public void setRenderFramerateListener(GPUImageRenderer.FpsListener listener) {
        // Does nothing unless both the GPUImage and its renderer exist.
        if(this.gpuImage != null) {
            final GPUImageRenderer rener = this.gpuImage.getRenderer();
            if(rener != null) {
                rener.setFpsCallback(listener);
            }
        }
    }

}
