/*
 * Reads the device's OpenGL ES limits once, when the class is initialized. A worker thread sets up
 * a temporary EGL context bound to a 1x1 pbuffer, reads GL_MAX_TEXTURE_SIZE and GL_VERSION, and
 * tears everything down again. The static initializer joins that thread, so the first access to
 * either field blocks until the query ends. Any failure is logged and leaves both values at 0.
 */
package com.renvivel.ycf.utility;

import android.opengl.EGL14;
import android.opengl.GLES20;

import com.torletro.uma.internal.SneakyThrow;
import com.google.common.base.Joiner;
import com.pf.common.utility.Log;

import java.io.Serializable;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class GlInfo {
    /**
     * This is 0 when the query failed.
     */
    public static final int maxTextureSize;
    /**
     * Holds the major version shifted left 16 bits, OR the minor version; 0 when the version is
     * unknown.
     */
    public static final int glVersion;

    static {
        GlInfoQuery query = new GlInfoQuery();
        maxTextureSize = query.textureSizeHolder[0];
        glVersion = parseGlVersion(query.versionString);
    }

    private static int parseGlVersion(String versionString) {
        if (versionString == null) {
            return 0;
        }
        // The pattern matches the first space followed by digits and an optional ".digits". For
        // example, "OpenGL ES 3.1 v2" gives major 3 and minor 1, which is (3 << 16) | 1 = 196609.
        Matcher matcher = Pattern.compile(" (\\d+)(?:\\.(\\d+))?").matcher(versionString);
        if (!matcher.find()) {
            return 0;
        }
        int glVersion = 0;
        if (matcher.groupCount() >= 1 && matcher.group(1) != null) {
            glVersion = Integer.parseInt(matcher.group(1)) << 16;
        }
        // The minor group is null when no dot follows the major number, which leaves the minor at
        // 0.
        if (matcher.groupCount() >= 2 && matcher.group(2) != null) {
            glVersion |= Integer.parseInt(matcher.group(2));
        }
        return glVersion;
    }


    /**
     * Holds the EGL handles. Each field starts at its EGL_NO_* value, so release can tell which
     * parts were created.
     */
    private static final class EglEnvironment {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = EGL10.EGL_NO_DISPLAY;
        EGLSurface surface = EGL10.EGL_NO_SURFACE;
        EGLContext context = EGL10.EGL_NO_CONTEXT;

        /**
         * If init fails partway, release frees whatever was already created before the exception
         * is rethrown.
         */
        EglEnvironment() {
            try {
                init();
            } catch (RuntimeException e) {
                release();
                throw e;
            }
        }

        private void init() {
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            if (display == EGL10.EGL_NO_DISPLAY) {
                throw new RuntimeException();
            }

            int[] version = new int[2];
            if (!egl.eglInitialize(display, version)) {
                throw new RuntimeException();
            }

            int[] configSpec = {
                    EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };
            int[] numConfigs = new int[1];
            // The first call only counts the matching configs; the second fills an array of that
            // size. When nothing matches, configs[0] throws an out-of-bounds exception, which the
            // constructor's catch also handles.
            if (!egl.eglChooseConfig(display, configSpec, null, 0, numConfigs)) {
                throw new RuntimeException();
            }
            int numConfig = numConfigs[0];

            EGLConfig[] configs = new EGLConfig[numConfig];
            if (!egl.eglChooseConfig(display, configSpec, configs, numConfig, numConfigs)) {
                throw new RuntimeException();
            }
            EGLConfig config = configs[0];

            // Asks for an OpenGL ES 2 context, matching the ES2 renderable bit in the config.
            int[] contextAttrib = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL10.EGL_NONE
            };
            context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttrib);
            if (context == EGL10.EGL_NO_CONTEXT) {
                throw new RuntimeException();
            }

            int[] surfaceAttrs = {
                    EGL10.EGL_WIDTH, 1,
                    EGL10.EGL_HEIGHT, 1,
                    EGL10.EGL_NONE
            };

            // A 1x1 offscreen pbuffer is enough to make the context current without any window.
            surface = egl.eglCreatePbufferSurface(display, config, surfaceAttrs);
            if (surface == EGL10.EGL_NO_SURFACE) {
                throw new RuntimeException();
            }

            // After this call, GLES20 calls on this thread go to the new context.
            if (!egl.eglMakeCurrent(display, surface, surface, context)) {
                throw new RuntimeException();
            }
        }

        /**
         * Destroys the surface and context, unbinds the current context, then terminates the
         * display, touching only handles that were created.
         */
        void release() {
            if (surface != EGL10.EGL_NO_SURFACE)
                egl.eglDestroySurface(display, surface);
            if (context != EGL10.EGL_NO_CONTEXT)
                egl.eglDestroyContext(display, context);
            if (display != EGL10.EGL_NO_DISPLAY) {
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglTerminate(display);
            }
        }
    }

    /**
     * Runs on its own thread, so binding the temporary context never changes the calling thread's
     * current EGL context.
     */
    private static final class GlInfoQuery implements Runnable {

        /**
         * An array because glGetIntegerv writes into an int[]; it stays 0 if the query fails.
         */
        int[] textureSizeHolder = new int[1];
        String versionString;

        GlInfoQuery() {
            Thread thread = new Thread(this);
            thread.start();
            try {
                // join also makes the worker's writes to both fields visible to this thread.
                thread.join();
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked, so class initialization fails instead of
                // going on with unset values.
                SneakyThrow.throwUnchecked(e);
                // not reached, rethrow always throws
                throw null;
            }
        }

        @Override
        public void run() {
            EglEnvironment env = null;
            try {
                env = new EglEnvironment();

                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textureSizeHolder, 0);

                versionString = GLES20.glGetString(GLES20.GL_VERSION);
            } catch (Throwable e) {
                // Any Throwable is only logged; the fields keep their defaults.
                Log.v("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(new Serializable[]{"GLInfo", "", e})));
            } finally {
                //noinspection ConstantConditions
                // env could be null when exception occurred
                if (env != null) {
                    env.release();
                }
            }
        }
    }

}
