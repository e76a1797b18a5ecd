/*
 * Sets up an EGL display, an OpenGL ES 2 context and a pbuffer surface of width by height in the
 * constructor and makes them current, so a GLSurfaceView.Renderer can draw offscreen without a
 * view. setRenderer replays the renderer's surface callbacks at the buffer size. drawFrame and
 * getBitmap then call onDrawFrame, and getBitmap reads the pixels with glReadPixels and flips them
 * into an ARGB_8888 Bitmap. destroy draws twice and then releases the surface, context and display
 * in that order.
 */
package com.torletro.clgpuimage;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * An offscreen EGL pbuffer of a fixed size that a renderer draws into; getBitmap reads the result
 * back. Every call must come from the thread that created it.
 */
public class PixelBuffer {
    private static final String TAG = "PixelBuffer";
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private GLSurfaceView.Renderer renderer;
    private final int width;
    private final int height;
    private Bitmap bitmap;

    private final EGL10 egl10;
    private final EGLDisplay eglDisplay;
    private EGLConfig eglConfig;
    private final EGLContext eglContext;
    private final EGLSurface eglSurface;
    private final GL10 gl10;

    public PixelBuffer(final int width, final int height) {
        this(width, height, EGL10.EGL_NO_CONTEXT);
    }

    /**
     * sharedContext lets this context use objects such as textures from another context;
     * EGL_NO_CONTEXT shares nothing.
     */
    public PixelBuffer(final int width, final int height, EGLContext sharedContext) {
        this.width = width;
        this.height = height;

        int[] version = new int[2];
        int[] attribList = new int[]{
                EGL10.EGL_WIDTH, this.width,
                EGL10.EGL_HEIGHT, this.height,
                EGL10.EGL_NONE
        };

        egl10 = (EGL10) EGLContext.getEGL();
        eglDisplay = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // Must run before chooseConfig, which queries this display.
        egl10.eglInitialize(eglDisplay, version);
        eglConfig = chooseConfig();

        int[] contextAttribs = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        eglContext = egl10.eglCreateContext(eglDisplay, eglConfig, sharedContext, contextAttribs);
        eglSurface = egl10.eglCreatePbufferSurface(eglDisplay, eglConfig, attribList);
        // Makes the context current on the calling thread; every later GL call, including the
        // renderer's, relies on this.
        egl10.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        gl10 = eglContext == null ? null : (GL10) eglContext.getGL();
    }

    public void setRenderer(final GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        // Called at once, so the renderer gets its created and changed callbacks with the buffer's
        // size before any draw.
        this.renderer.onSurfaceCreated(gl10, eglConfig);
        this.renderer.onSurfaceChanged(gl10, width, height);
    }

    /** Draws one frame into the buffer. */
    public void drawFrame() {
        if (renderer == null) {
            Log.e(TAG, "drawFrame: Renderer was not set.");
            return;
        }
        renderer.onDrawFrame(gl10);
    }

    /** Draws twice (the first draw runs the queued setup) and reads the pixels back. */
    public Bitmap getBitmap() {
        if (renderer == null) {
            Log.e(TAG, "getBitmap: Renderer was not set.");
            return null;
        }
        renderer.onDrawFrame(gl10);
        renderer.onDrawFrame(gl10);
        convertToBitmap();
        return bitmap;
    }

    public void destroy() {
        // Drawn twice, as getBitmap does, before any EGL object is released.
        renderer.onDrawFrame(gl10);
        renderer.onDrawFrame(gl10);
        // Unbinds the surface and context first, then destroys them and terminates the display.
        egl10.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl10.eglDestroySurface(eglDisplay, eglSurface);
        egl10.eglDestroyContext(eglDisplay, eglContext);
        egl10.eglTerminate(eglDisplay);
    }

    private EGLConfig chooseConfig() {
        int[] attribList = new int[]{
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        int[] numConfig = new int[1];
        // The first call passes no array and only counts matching configs into numConfig; the
        // second fills an array of that size.
        egl10.eglChooseConfig(eglDisplay, attribList, null, 0, numConfig);
        int configSize = numConfig[0];
        // With no match the result is null, and the constructor passes that on to eglCreateContext
        // and eglCreatePbufferSurface.
        if (configSize <= 0) {
            return null;
        }
        EGLConfig[] configs = new EGLConfig[configSize];
        egl10.eglChooseConfig(eglDisplay, attribList, configs, configSize, numConfig);
        return configs[0];
    }

    private void convertToBitmap() {
        // Each buffer holds one int per pixel, and each int carries that pixel's four RGBA bytes.
        IntBuffer ib = IntBuffer.allocate(width * height);
        IntBuffer ibt = IntBuffer.allocate(width * height);
        // With no GL object the buffer stays zeroed, which gives a fully transparent bitmap.
        if (gl10 != null) {
            gl10.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
        }
        // Flip vertically: GL rows start at the bottom; RGBA bytes already match ARGB_8888 memory.
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int abgr = ib.get(i * width + j);
                int argb = abgr;
                // Row i lands at row height - i - 1; for height 4, row 0 goes to row 3 and row 3
                // goes to row 0.
                ibt.put((height - i - 1) * width + j, argb);
            }
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ibt);
    }
}
