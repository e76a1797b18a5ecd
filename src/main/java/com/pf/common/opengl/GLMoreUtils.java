/*
 * Static helpers for reading GL integer state and for draining and logging OpenGL errors.
 * checkGlError pulls every queued error through glGetError and logs each one with a readable name
 * from glErrorName. When an error is GL_INVALID_FRAMEBUFFER_OPERATION, it also checks the bound
 * framebuffer through checkFramebufferStatus. checkNoGlErrors turns a false result into an
 * exception. The name lookups return null for codes they do not list. Loading the class first runs
 * AppInitializer.initialize and only logs if that fails.
 */
package com.pf.common.opengl;

import static android.opengl.GLES10.GL_STACK_OVERFLOW;
import static android.opengl.GLES10.GL_STACK_UNDERFLOW;
import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_FRAMEBUFFER_COMPLETE;
import static android.opengl.GLES20.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT;
import static android.opengl.GLES20.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS;
import static android.opengl.GLES20.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT;
import static android.opengl.GLES20.GL_FRAMEBUFFER_UNSUPPORTED;
import static android.opengl.GLES20.GL_INVALID_ENUM;
import static android.opengl.GLES20.GL_INVALID_FRAMEBUFFER_OPERATION;
import static android.opengl.GLES20.GL_INVALID_OPERATION;
import static android.opengl.GLES20.GL_INVALID_VALUE;
import static android.opengl.GLES20.GL_NO_ERROR;
import static android.opengl.GLES20.GL_OUT_OF_MEMORY;
import static android.opengl.GLES20.glGetError;

import com.pf.common.AppInitializer;
import com.pf.common.utility.Log;

import android.opengl.GLES20;

public final class GLMoreUtils {
    static {
        if (!AppInitializer.initialize()) {
            Log.v("GLMoreUtils", "Could not load native libraries.");
        }
    }

    /**
     * Throws IllegalStateException when any error was pending. checkGlError has already logged and
     * cleared those errors, so an immediate second call would pass.
     */
    public static void checkNoGlErrors(String tag) {
        if (!checkGlError(tag)) {
            throw new IllegalStateException("There were unchecked GL errors.");
        }
    }

    /**
     * The one-element array is the output buffer that glGetIntegerv writes at offset 0. It holds
     * one int, so only single-value parameters fit.
     */
    public static int getInteger(int pname) {
        final int[] result = new int[1];
        GLES20.glGetIntegerv(pname, result, 0);
        return result[0];
    }

    public static boolean checkGlError(String tag) {
        // When the first call returns no error, nothing is logged and the method returns true
        // straight away.
        final int firstError = glGetError();
        if (firstError == GL_NO_ERROR) {
            return true;
        }

        // Each glGetError call returns and clears one error flag, so the loop keeps calling until
        // GL_NO_ERROR to drain them all. For example, with GL_INVALID_ENUM and GL_INVALID_VALUE
        // queued, two lines are logged and the method returns false.
        for (int e = firstError; e != GL_NO_ERROR; e = glGetError()) {
            Log.i(tag, "Unchecked OpenGL error: 0x" + Integer.toHexString(e) + ": " + glErrorName(e));
            if (e == GL_INVALID_FRAMEBUFFER_OPERATION) {
                checkFramebufferStatus(tag);
            }
        }

        // False means at least one error was logged, and the error queue is now empty.
        return false;
    }

    public static boolean checkFramebufferStatus(String tag) {
        // Checks whatever framebuffer is currently bound to GL_FRAMEBUFFER.
        int status = GLES20.glCheckFramebufferStatus(GL_FRAMEBUFFER);

        if (status == GL_FRAMEBUFFER_COMPLETE) {
            return true;
        }

        // statusName is null for a status not listed in framebufferStatusName, and the log line
        // then shows the text "null".
        String statusName = framebufferStatusName(status);
        Log.i(tag, "Invalid framebuffer status: 0x" + Integer.toHexString(status) + ": " + statusName);

        return false;
    }

    /**
     * Includes the GLES10 stack error codes. Any other code returns null, which string
     * concatenation in the log prints as "null".
     */
    public static String glErrorName(int e) {
        switch (e) {
            case GL_NO_ERROR:
                return "GL_NO_ERROR";
            case GL_INVALID_ENUM:
                return "GL_INVALID_ENUM";
            case GL_INVALID_VALUE:
                return "GL_INVALID_VALUE";
            case GL_INVALID_OPERATION:
                return "GL_INVALID_OPERATION";
            case GL_STACK_OVERFLOW:
                return "GL_STACK_OVERFLOW";
            case GL_STACK_UNDERFLOW:
                return "GL_STACK_UNDERFLOW";
            case GL_OUT_OF_MEMORY:
                return "GL_OUT_OF_MEMORY";
            case GL_INVALID_FRAMEBUFFER_OPERATION:
                return "GL_INVALID_FRAMEBUFFER_OPERATION";
            default:
                return null;
        }
    }

    public static String framebufferStatusName(int status) {
        switch (status) {
            case GL_FRAMEBUFFER_COMPLETE:
                return "GL_FRAMEBUFFER_COMPLETE";
            case GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
                return "GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT";
            case GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
                return "GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT";
            case GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:
                return "GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS";
            case GL_FRAMEBUFFER_UNSUPPORTED:
                return "GL_FRAMEBUFFER_UNSUPPORTED";
            default:
                return null;
        }
    }
}
