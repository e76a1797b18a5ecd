package com.renvivel.ycf.kernelctrl.gpuimage;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.clgpuimage.GlFilter;
import com.torletro.clgpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Measures how fast the GPU runs the camera preview path: once started, every frame uploads a
 * frame of the camera's preview size into a texture (as each camera frame is) and draws it over
 * the whole surface through a filter. The view renders only on demand until start, then
 * continuously; getFps and getFrameCount read the result since start.
 */
public class GpuBenchmarkRenderer implements GLSurfaceView.Renderer {

    private static final int NO_TEXTURE = -1;

    private final GlFilter filter = new GlFilter();
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    private GLSurfaceView surfaceView;

    private volatile int previewWidth = 1080;
    private volatile int previewHeight = 720;
    private ByteBuffer frameData;
    private int textureId = NO_TEXTURE;
    private int textureWidth;
    private int textureHeight;

    private volatile boolean running = false;
    private volatile long startTime;
    private final AtomicInteger frameCount = new AtomicInteger();

    public GpuBenchmarkRenderer() {
        cubeBuffer = ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(GPUImageRenderer.CUBE).position(0);
        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
    }

    /** The view this renderer draws in (its renderer must already be set): it waits for start. */
    public void setSurfaceView(GLSurfaceView view) {
        surfaceView = view;
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /** Size of the camera frames the benchmark uploads. */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /** Starts counting and drawing continuously. */
    public void start() {
        frameCount.set(0);
        startTime = SystemClock.elapsedRealtime();
        running = true;
        if (surfaceView != null) {
            surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

    /** Frames drawn since start. */
    public int getFrameCount() {
        return frameCount.get();
    }

    /** Frames per second since start (0 before start). */
    public int getFps() {
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        if (!running || elapsed <= 0) {
            return 0;
        }
        return (int) (frameCount.get() * 1000L / elapsed);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.init();
        textureId = NO_TEXTURE;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        filter.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (!running) {
            return;
        }
        uploadFrame();
        filter.onDraw(textureId, cubeBuffer, textureBuffer);
        frameCount.incrementAndGet();
    }

    /** Uploads one preview-size RGBA frame; the texture is (re)made when the size changes. */
    private void uploadFrame() {
        int width = previewWidth;
        int height = previewHeight;
        if (frameData == null || frameData.capacity() != width * height * 4) {
            frameData = ByteBuffer.allocateDirect(width * height * 4);
        }
        frameData.position(0);
        if (textureId == NO_TEXTURE || textureWidth != width || textureHeight != height) {
            if (textureId != NO_TEXTURE) {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            }
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frameData);
            textureWidth = width;
            textureHeight = height;
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frameData);
        }
    }
}
