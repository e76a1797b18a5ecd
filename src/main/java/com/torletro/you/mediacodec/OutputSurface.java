/*
 * Lets a video decoder render into a Surface whose SurfaceTexture feeds an external OES texture,
 * then redraws each frame with GLES 2.0 into whatever EGL surface is current. The constructor,
 * awaitNewImage, drawImage and release all make GL calls, so they must run on the thread where the
 * target EGL context is current. The frame listener may run on another thread and only sets a flag
 * under frameLock. For each frame, awaitNewImage waits for that flag and latches the frame into
 * the texture, and drawImage then draws it.
 */
package com.torletro.you.mediacodec;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The video decoder's output surface: a SurfaceTexture on an external GL texture of the current
 * EGL context (the encoder's InputSurface). awaitNewImage() waits for the next decoded frame and
 * latches it; drawImage() draws it full-frame into the current surface.
 */
public class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Longest wait for one frame. After 2500 ms without one, awaitNewImage throws.
     */
    private static final long FRAME_TIMEOUT_MS = 2500;

    /**
     * Position passes through mvpMatrix, which stays identity. Texture coordinates go through the
     * SurfaceTexture transform so the frame is oriented and cropped as the producer intended.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";
    /**
     * samplerExternalOES is not core GLES 2.0, so the extension directive must come first.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";
    /** x, y, z, u, v of a full-frame triangle strip. */
    private static final float[] VERTICES = {
            -1f, -1f, 0f, 0f, 0f,
            1f, -1f, 0f, 1f, 0f,
            -1f, 1f, 0f, 0f, 1f,
            1f, 1f, 0f, 1f, 1f,
    };

    /**
     * Guards frameAvailable between the listener thread and the thread waiting in awaitNewImage.
     */
    private final Object frameLock = new Object();
    private boolean frameAvailable;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private final float[] stMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private final FloatBuffer vertices;
    private int program;
    private int textureId;

    public OutputSurface() {
        // GL reads vertex data from a direct buffer in native byte order: 20 floats × 4 bytes = 80
        // bytes. position(0) rewinds after put so reads start at the first vertex.
        vertices = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(VERTICES).position(0);
        android.opengl.Matrix.setIdentityM(mvpMatrix, 0);
        android.opengl.Matrix.setIdentityM(stMatrix, 0);
        program = createProgram();
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The SurfaceTexture is created on textureId, so the texture must be configured before
        // this point. The Surface wrapper is what the decoder is given.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // The info log is read before glDeleteShader, because it would be gone after deletion.
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("shader compile failed: " + log);
        }
        return shader;
    }

    private static int createProgram() {
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(p, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(p);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(p, GLES20.GL_LINK_STATUS, linked, 0);
        // On link failure the program is deleted before throwing, so no half-built program stays
        // alive.
        if (linked[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(p);
            GLES20.glDeleteProgram(p);
            throw new RuntimeException("program link failed: " + log);
        }
        return p;
    }

    /** The surface the decoder renders into. */
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // notifyAll wakes a thread blocked in frameLock.wait inside awaitNewImage.
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /** Waits for the next decoded frame and latches it into the texture. */
    public void awaitNewImage() {
        synchronized (frameLock) {
            // The deadline is fixed once, so spurious wakeups don't extend the wait. Waking after
            // 1000 ms recomputes left as 1500.
            long deadline = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new RuntimeException("frame wait timed out");
                }
                try {
                    frameLock.wait(left);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before turning the interruption into an
                    // unchecked exception.
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }
            // Clearing the flag under the lock means the next call waits for a newer frame.
            frameAvailable = false;
        }
        // Called outside the lock but on the GL thread. It makes the newest frame the texture's
        // content.
        surfaceTexture.updateTexImage();
    }

    /** Draws the latched frame full-frame into the current EGL surface. */
    public void drawImage() {
        // The transform belongs to the latched frame, so it is fetched after updateTexImage.
        surfaceTexture.getTransformMatrix(stMatrix);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        vertices.position(0);
        // The stride of 20 bytes is one vertex of 5 floats.
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 20, vertices);
        GLES20.glEnableVertexAttribArray(position);
        // Position 3 skips x, y, z, so texture coordinates start 12 bytes into each vertex.
        vertices.position(3);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 20, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0);
        // Four vertices as a triangle strip form the two triangles covering clip space from -1 to
        // 1.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Blocks until GL has finished drawing, so the frame is complete when drawImage returns.
        GLES20.glFinish();
    }

    public void release() {
        if (surface != null) {
            surface.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        // Needs the same EGL context current that created the program and texture.
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        surface = null;
        surfaceTexture = null;
    }
}
