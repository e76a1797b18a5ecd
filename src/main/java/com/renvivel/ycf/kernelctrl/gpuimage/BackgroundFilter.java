package com.renvivel.ycf.kernelctrl.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.torletro.clgpuimage.GPUImageFilter;
import com.torletro.clgpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import com.torletro.clgpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a background bitmap over the whole output, e.g. the quick preview shown under the
 * pan-zoomed image. The bitmap is uploaded to a texture on the GL thread when it is set; a draw
 * without buffers uses a full-screen quad.
 */
final class BackgroundFilter extends GPUImageFilter {
    private final FloatBuffer cube;
    private final FloatBuffer textureCoordinates;
    private int texture = OpenGlUtils.NO_TEXTURE;

    BackgroundFilter(Bitmap bitmap) {
        cube = ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cube.put(GPUImageRenderer.CUBE).position(0);
        textureCoordinates = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureCoordinates.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
        if (bitmap != null) {
            setBitmap(bitmap, false);
        }
    }

    /** Replaces the background; a null bitmap clears it. The old texture is deleted. */
    void setBitmap(final Bitmap bitmap, final boolean recycle) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                deleteTexture();
                if (bitmap != null && !bitmap.isRecycled()) {
                    texture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, recycle);
                }
            }
        });
    }

    private void deleteTexture() {
        if (texture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = OpenGlUtils.NO_TEXTURE;
        }
    }

    @Override
    public void onDestroy() {
        deleteTexture();
        super.onDestroy();
    }

    /** Draws the background texture; the texture argument is not used. */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        if (texture == OpenGlUtils.NO_TEXTURE) {
            return;
        }
        super.onDraw(texture, cubeBuffer != null ? cubeBuffer : cube, textureBuffer != null ? textureBuffer : textureCoordinates);
    }
}
