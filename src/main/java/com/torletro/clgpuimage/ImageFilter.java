/*
 * Adds a second input to the base filter: onInit looks up inputTextureCoordinate2 and
 * inputImageTexture2, setBitmap queues an upload of the bitmap into secondTexture, and
 * onDrawArraysPre binds that texture on unit 3 with its own coordinates before every draw.
 * setRotation sets those second coordinates, and onDestroy deletes the second texture.
 */
package com.torletro.clgpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

import com.torletro.clgpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A filter with two inputs: the image drawn and a second texture (a bitmap set with setBitmap, or
 * a texture id in secondTexture) sampled as inputImageTexture2 at inputTextureCoordinate2.
 */
public class ImageFilter extends GPUImageFilter {
    /**
     * Passes both coordinate sets through to the fragment shader unchanged, with gl_Position taken
     * straight from the quad vertex.
     */
    public static final String TWO_INPUT_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "attribute vec4 inputTextureCoordinate2;\n"
            + " \n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + " \n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
            + "}";

    /**
     * Second input texture; NO_TEXTURE until setBitmap's upload runs, and set back to it by
     * onDestroy.
     */
    public int secondTexture = OpenGlUtils.NO_TEXTURE;
    private int secondTextureCoordinateAttribute;
    private int secondTextureUniform;
    private ByteBuffer texture2CoordinatesBuffer;
    private Bitmap bitmap;

    public ImageFilter() {
        this(TWO_INPUT_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public ImageFilter(String fragmentShader) {
        this(TWO_INPUT_VERTEX_SHADER, fragmentShader);
    }

    public ImageFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Starts with unrotated, unflipped second coordinates so onDrawArraysPre has a buffer from
        // construction on.
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onInit() {
        super.onInit();
        secondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        secondTextureUniform = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        GLES20.glEnableVertexAttribArray(secondTextureCoordinateAttribute);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Queues the upload again for a bitmap kept from an earlier setBitmap, as after destroy
        // and init; a recycled bitmap is skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            setBitmap(bitmap);
        }
    }

    /** The second input; uploaded on the GL thread before the next draw. */
    public void setBitmap(final Bitmap bitmap) {
        // A recycled bitmap is ignored and the previous one kept; null clears the kept bitmap but
        // leaves any uploaded texture in place.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        if (this.bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Uploads only when no second texture exists yet, so a new bitmap replaces the
                // texture only after onDestroy has reset it.
                if (secondTexture == OpenGlUtils.NO_TEXTURE) {
                    if (bitmap == null || bitmap.isRecycled()) {
                        return;
                    }
                    // Unit 3 is made active for the upload so it does not disturb the input
                    // texture bound on unit 0.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    secondTexture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
                }
            }
        });
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (secondTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{secondTexture}, 0);
            secondTexture = OpenGlUtils.NO_TEXTURE;
        }
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(secondTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTexture);
        // The sampler value 3 has to match the GL_TEXTURE3 unit activated above.
        GLES20.glUniform1i(secondTextureUniform, 3);

        texture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(secondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, texture2CoordinatesBuffer);
    }

    public void setRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        float[] buffer = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);

        // 32 bytes hold 8 floats, two coordinates for each of the four quad vertices.
        ByteBuffer bBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        FloatBuffer fBuffer = bBuffer.asFloatBuffer();
        fBuffer.put(buffer);
        fBuffer.flip();

        // Replaces the buffer directly rather than through the draw queue; the next
        // onDrawArraysPre reads the new one.
        texture2CoordinatesBuffer = bBuffer;
    }
}
