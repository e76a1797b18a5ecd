/*
 * Calls a chosen set of OpenGL ES 2.0 functions and turns any GL error into a logged exception
 * straight after each call. Because the class extends GLES20, the glXxx functions and GL_
 * constants are inherited statics, so every method forwards its arguments unchanged and then
 * passes its GL function name to checkError. Methods that return a value capture it first, so the
 * GL call always runs before the check and nothing is returned when an error is raised. All calls
 * need a current GL context on the calling thread.
 */
package app.opengl;

import android.opengl.GLES20;
import android.opengl.GLException;

import com.pf.common.utility.Log;

import java.nio.Buffer;

// wraps a set of GLES20 calls, each followed by a GLES error check
public class Gles20DebugWrapper extends GLES20 {
    /**
     * glGetError reports one pending error flag and clears it, so an error left by an earlier raw
     * GLES20 call is also reported here under this call's name; on error the message is logged
     * under a fixed tag and a GLException carrying the numeric code is thrown.
     */
    static void checkError(final String name) {
        final int err = glGetError();
        if (err != GL_NO_ERROR) {
            final String error = name + ": glError " + err;
            Log.e("GLES20DebugWrapper", error);
            throw new GLException(err);
        }
    }

    /**
     * Expects GL_TEXTURE0 plus the unit index, for example GL_TEXTURE0 + 1 for unit 1, not the
     * bare index.
     */
    public static void activeTexture(final int texture) {
        glActiveTexture(texture);
        checkError("glActiveTexture");
    }

    public static void bindFramebuffer(final int target, final int framebuffer) {
        glBindFramebuffer(target, framebuffer);
        checkError("glBindFramebuffer");
    }

    /**
     * Binds to the unit most recently chosen with activeTexture.
     */
    public static void bindTexture(final int target, final int texture) {
        glBindTexture(target, texture);
        checkError("glBindTexture");
    }

    /**
     * Only affects drawing while GL_BLEND has been turned on with enable.
     */
    public static void blendFunc(final int sfactor, final int dfactor) {
        glBlendFunc(sfactor, dfactor);
        checkError("glBlendFunc");
    }

    public static void blendFuncSeparate(final int srcRGB, final int dstRGB, final int srcAlpha, final int dstAlpha){
        glBlendFuncSeparate(srcRGB, dstRGB, srcAlpha, dstAlpha);
        checkError("glBlendFuncSeparate");
    }

    /**
     * An incomplete framebuffer is not a GL error, so no exception is thrown; callers must compare
     * the result with GL_FRAMEBUFFER_COMPLETE.
     */
    public static int checkFramebufferStatus(final int target) {
        final int result = glCheckFramebufferStatus(target);
        checkError("glCheckFramebufferStatus");
        return result;
    }

    public static void clear(final int mask) {
        // Fills the buffers with the values set earlier, such as the color from clearColor.
        glClear(mask);
        checkError("glClear");
    }

    public static void clearColor(final float red, final float green, final float blue, final float alpha) {
        glClearColor(red, green, blue, alpha);
        checkError("glClearColor");
    }

    public static void deleteFramebuffers(final int n, final int[] framebuffers, final int offset) {
        glDeleteFramebuffers(n, framebuffers, offset);
        checkError("glDeleteFramebuffers");
    }

    public static void deleteProgram(final int program) {
        glDeleteProgram(program);
        checkError("glDeleteProgram");
    }

    public static void deleteTextures(final int n, final int[] textures, final int offset) {
        glDeleteTextures(n, textures, offset);
        checkError("glDeleteTextures");
    }

    public static void disable(final int cap) {
        glDisable(cap);
        checkError("glDisable");
    }

    public static void disableVertexAttribArray(final int index) {
        glDisableVertexAttribArray(index);
        checkError("glDisableVertexAttribArray");
    }

    /**
     * Errors caused by earlier state, such as drawing into an incomplete framebuffer, first
     * surface here.
     */
    public static void drawArrays(final int mode, final int first, final int count) {
        glDrawArrays(mode, first, count);
        checkError("glDrawArrays");
    }

    public static void enable(final int cap) {
        glEnable(cap);
        checkError("glEnable");
    }

    public static void enableVertexAttribArray(final int index) {
        glEnableVertexAttribArray(index);
        checkError("glEnableVertexAttribArray");
    }

    /**
     * In OpenGL ES 2.0 the level must be 0, otherwise the check below throws.
     */
    public static void framebufferTexture2D(final int target, final int attachment, final int textarget,
                                            final int texture, final int level) {
        glFramebufferTexture2D(target, attachment, textarget, texture, level);
        checkError("glFramebufferTexture2D");
    }

    public static void genFramebuffers(final int n, final int[] framebuffers, final int offset) {
        glGenFramebuffers(n, framebuffers, offset);
        checkError("glGenFramebuffers");
    }

    /**
     * Writes n new names starting at textures[offset]; for n = 2 and offset = 1 the array needs at
     * least three slots.
     */
    public static void genTextures(final int n, final int[] textures, final int offset) {
        glGenTextures(n, textures, offset);
        checkError("glGenTextures");
    }

    /**
     * A name that is not an active attribute yields -1 without setting a GL error, so no exception
     * is thrown for it.
     */
    public static int getAttribLocation(final int program, final String name) {
        final int result = glGetAttribLocation(program, name);
        checkError("glGetAttribLocation");
        return result;
    }

    public static void getIntegerv(final int pname, final int[] params, final int offset) {
        glGetIntegerv(pname, params, offset);
        checkError("glGetIntegerv");
    }

    /**
     * Also returns -1 without an exception for an unknown or inactive uniform name.
     */
    public static int getUniformLocation(final int program, final String name) {
        final int result = glGetUniformLocation(program, name);
        checkError("glGetUniformLocation");
        return result;
    }

    public static boolean isEnabled(final int cap) {
        final boolean result = glIsEnabled(cap);
        checkError("glIsEnabled");
        return result;
    }

    /**
     * The buffer needs room for width * height pixels of the given format and type; a 4 by 2 RGBA
     * read with GL_UNSIGNED_BYTE takes 32 bytes.
     */
    public static void readPixels(final int x, final int y, final int width, final int height,
                                  final int format, final int type, final Buffer pixels) {
        glReadPixels(x, y, width, height, format, type, pixels);
        checkError("glReadPixels");
    }

    public static void texImage2D(final int target, final int level, final int internalFormat,
                                  final int width, final int height, final int border, final int format,
                                  final int type, final Buffer pixels) {
        glTexImage2D(target, level, internalFormat, width, height, border, format, type, pixels);
        checkError("glTexImage2D");
    }

    /**
     * Applies to whichever texture is bound to target on the active unit.
     */
    public static void texParameteri(final int target, final int pname, final int param) {
        glTexParameteri(target, pname, param);
        checkError("glTexParameteri");
    }

    /**
     * Sets the uniform of the program last passed to useProgram, so useProgram must come first;
     * for a sampler, x is the unit index, for example 1 for GL_TEXTURE1.
     */
    public static void uniform1i(final int location, final int x) {
        glUniform1i(location, x);
        checkError("glUniform1i");
    }

    public static void useProgram(final int program) {
        glUseProgram(program);
        checkError("glUseProgram");
    }

    /**
     * A stride of 0 means tightly packed values, so two floats per vertex advance 8 bytes.
     */
    public static void vertexAttribPointer(final int index, final int size, final int type, final boolean normalized, final int stride, final Buffer pointer) {
        glVertexAttribPointer(index, size, type, normalized, stride, pointer);
        checkError("glVertexAttribPointer");
    }

    /**
     * The x and y values give the lower-left corner of the drawing area.
     */
    public static void viewport(final int x, final int y, final int width, final int height) {
        glViewport(x, y, width, height);
        checkError("glViewport");
    }
}
