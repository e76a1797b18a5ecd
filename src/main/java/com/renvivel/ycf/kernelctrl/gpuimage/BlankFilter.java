package com.renvivel.ycf.kernelctrl.gpuimage;

import android.opengl.GLES20;

import com.torletro.clgpuimage.GPUImageFilter;

import java.nio.FloatBuffer;

/**
 * Draws nothing of its input: the output is cleared to opaque black, e.g. while the camera
 * preview is hidden.
 */
public class BlankFilter extends GPUImageFilter {

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
