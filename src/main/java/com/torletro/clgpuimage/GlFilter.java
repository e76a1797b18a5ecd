/*
 * Wraps one shader program that draws a texture over a quad the caller supplies. init builds the
 * program and looks up the position, inputTextureCoordinate and inputImageTexture locations,
 * onDraw binds the caller's buffers and texture and draws, and destroy deletes the program; all
 * three need the GL context. Subclasses add inputs through the onInit, onInitialized and
 * onDrawArraysPre hooks, and their uniform setters queue work that onDraw runs right after binding
 * the program.
 */
package com.torletro.clgpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Base of every GPU filter: one shader program that draws an input texture onto a quad. Changes
 * of uniforms are queued with runOnDraw and applied on the GL thread before the next draw.
 */
public class GlFilter {
    /**
     * Default pass-through shaders, taken from the GPUImage library's GPUImageFilter.
     */
    public static final String NO_FILTER_VERTEX_SHADER = jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter.NO_FILTER_VERTEX_SHADER;
    public static final String NO_FILTER_FRAGMENT_SHADER = jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter.NO_FILTER_FRAGMENT_SHADER;

    /**
     * Uniform updates queued from any thread and drained by onDraw while this program is bound.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private String vertexShader;
    private String fragmentShader;
    protected int glProgId;
    protected int glAttribPosition;
    protected int glUniformTexture;
    protected int glAttribTextureCoordinate;
    protected int mOutputWidth;
    protected int mOutputHeight;
    private boolean isInitialized;

    public GlFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GlFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Replaces the shaders; takes effect at the next init.
     */
    protected void setShaders(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public final void init() {
        // onInit builds the program before the flag is set and onInitialized runs, so
        // onInitialized can queue uniform values that use the looked-up locations.
        onInit();
        isInitialized = true;
        onInitialized();
    }

    public void onInit() {
        glProgId = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        // Attribute and uniform names have to match the shaders; a name the program lacks gives
        // location -1.
        glAttribPosition = GLES20.glGetAttribLocation(glProgId, "position");
        glUniformTexture = GLES20.glGetUniformLocation(glProgId, "inputImageTexture");
        glAttribTextureCoordinate = GLES20.glGetAttribLocation(glProgId, "inputTextureCoordinate");
        isInitialized = true;
    }

    public void onInitialized() {
    }

    public final void destroy() {
        // Cleared first so onDraw draws nothing until init runs again.
        isInitialized = false;
        GLES20.glDeleteProgram(glProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The program is bound before queued tasks run because glUniform calls set values on the
        // current program; the tasks run even before init, and only drawing is skipped.
        GLES20.glUseProgram(glProgId);
        runPendingOnDrawTasks();
        if (!isInitialized) {
            return;
        }

        // Buffers are rewound because GL reads from their current position, which the caller may
        // have moved.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        // With NO_TEXTURE the input binding is skipped.
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(glUniformTexture, 0);
        }
        // Hook for subclasses to bind extra textures and attributes after the defaults are set and
        // before the draw.
        onDrawArraysPre();
        // Four vertices as a triangle strip form two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Attributes and the texture binding are reset so they do not carry over into the next
        // program's draw.
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected void onDrawArraysPre() {
    }

    protected void runPendingOnDrawTasks() {
        // Runs under the queue lock in queueing order, so other threads queueing uniform changes
        // wait until the drain finishes.
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    public int getProgram() {
        return glProgId;
    }

    /**
     * Copies the first count values of source into target.
     */
    protected static void copyArray(float[] source, float[] target, int count) {
        // count must not exceed either length, or System.arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(source, 0, target, 0, count);
    }

    protected void setInteger(final int location, final int intValue) {
        // Each setter only queues the GL call, so it may be called from any thread; the value is
        // applied at the next onDraw, and array arguments are read when the task runs, not when it
        // is queued.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, intValue);
            }
        });
    }

    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    protected void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec3(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setPoint(final int location, final PointF point) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, new float[]{point.x, point.y}, 0);
            }
        });
    }

    protected void setUniformMatrix3f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
            }
        });
    }

    protected void setUniformMatrix4f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
            }
        });
    }

    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }
}
