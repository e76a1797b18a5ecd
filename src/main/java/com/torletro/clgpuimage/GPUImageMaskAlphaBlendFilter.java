/*
 * Blends a second texture over the input. The blend is weighted by the mix amount, the second
 * texture's alpha, and either an uploaded luminance mask or a round brush around a point. Every
 * setter stores its value in a field before sending the uniform, and onInitialized sends all of
 * them again once the uniform locations from onInit exist. The mask is kept as a ByteBuffer and
 * turned into a GL texture in a runOnDraw task. That texture is bound to unit 4 before each draw
 * and deleted in onDestroy.
 */
package com.torletro.clgpuimage;

import android.opengl.GLES20;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

import java.nio.ByteBuffer;

/**
 * Mixes the image with the second texture by mix, weighted by a mask: a luminance mask texture
 * (setMask) or, in brush mode, a round brush at the brush point.
 */
public class GPUImageMaskAlphaBlendFilter extends ImageFilter {
    /**
     * The weight is 1 unless useMask is set, in which case it is the mask's luminance at that
     * point. In brush mode, step(brushSize, dist) is 0 inside the radius, so points there get
     * weight 1. A negative brushPoint.x turns the brush off. The blend amount is alpha2 *
     * mixturePercent * weight, and alpha comes from the first image. Example: alpha2 1, mix 0.5
     * and mask 0.4 give 0.2.
     */
    public static final String MASK_ALPHA_BLEND_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform sampler2D maskTexture;\n"
            + "uniform lowp float mixturePercent;\n"
            + "uniform lowp float useMask;\n"
            + "uniform lowp float brushMode;\n"
            + "uniform highp vec2 brushPoint;\n"
            + "uniform highp float brushSize;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    lowp float weight = 1.0;\n"
            + "    if (useMask > 0.5) {\n"
            + "        weight = texture2D(maskTexture, textureCoordinate2).r;\n"
            + "    }\n"
            + "    if (brushMode > 0.5 && brushPoint.x >= 0.0) {\n"
            + "        weight = max(weight, 1.0 - step(brushSize, distance(textureCoordinate2, brushPoint)));\n"
            + "    }\n"
            + "    gl_FragColor = vec4(mix(textureColor.rgb, textureColor2.rgb, textureColor2.a * mixturePercent * weight), textureColor.a);\n"
            + "}";

    private float mix;
    private boolean maskEnabled;
    private boolean brushMode;
    /**
     * -1 marks no brush point; the shader skips the brush when x is negative.
     */
    private float brushX = -1.0f;
    private float brushY = -1.0f;
    private float brushSize;
    private ByteBuffer mask;
    private int maskWidth;
    private int maskHeight;
    private int maskTexture = OpenGlUtils.NO_TEXTURE;

    private int mixLocation;
    private int useMaskLocation;
    private int brushModeLocation;
    private int brushPointLocation;
    private int brushSizeLocation;
    private int maskTextureLocation;

    public GPUImageMaskAlphaBlendFilter() {
        this(0.5f);
    }

    public GPUImageMaskAlphaBlendFilter(float mix) {
        super(MASK_ALPHA_BLEND_FRAGMENT_SHADER);
        this.mix = mix;
    }

    @Override
    public void onInit() {
        super.onInit();
        mixLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
        useMaskLocation = GLES20.glGetUniformLocation(getProgram(), "useMask");
        brushModeLocation = GLES20.glGetUniformLocation(getProgram(), "brushMode");
        brushPointLocation = GLES20.glGetUniformLocation(getProgram(), "brushPoint");
        brushSizeLocation = GLES20.glGetUniformLocation(getProgram(), "brushSize");
        maskTextureLocation = GLES20.glGetUniformLocation(getProgram(), "maskTexture");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setMix(mix);
        setBrushMode(brushMode);
        setBrushPoint(brushX, brushY);
        setBrushSize(brushSize);
        setFloat(useMaskLocation, maskEnabled ? 1.0f : 0.0f);
        // The stored mask is queued again so its texture is rebuilt after a re-init.
        if (mask != null) {
            setMask(mask);
        }
    }

    /** Lets the mask texture weight the blend. */
    public void enableMaskImage() {
        maskEnabled = true;
        setFloat(useMaskLocation, 1.0f);
    }

    public void setMix(float mix) {
        this.mix = mix;
        setFloat(mixLocation, mix);
    }

    public void setBrushMode(boolean brushMode) {
        this.brushMode = brushMode;
        setFloat(brushModeLocation, brushMode ? 1.0f : 0.0f);
    }

    /** In texture coordinates; (-1, -1) means no brush point. */
    public void setBrushPoint(float x, float y) {
        brushX = x;
        brushY = y;
        setFloatVec2(brushPointLocation, new float[]{x, y});
    }

    public void setBrushSize(float size) {
        brushSize = size;
        setFloat(brushSizeLocation, size);
    }

    /** A one-byte-per-pixel mask of the output size; uploaded before the next draw. */
    public void setMask(final ByteBuffer mask) {
        // Kept in a field so onInitialized can upload it again after the filter is destroyed and
        // set up anew.
        this.mask = mask;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The mask's size is taken from the output size at upload time, so the buffer must
                // hold width*height bytes for that size.
                maskWidth = getOutputWidth();
                maskHeight = getOutputHeight();
                // With no output size yet, nothing is uploaded; the stored mask is only sent again
                // on the next setMask or onInitialized.
                if (mask == null || maskWidth <= 0 || maskHeight <= 0) {
                    return;
                }
                // Rewinds the buffer so the upload starts at its first byte even if it was read
                // before.
                mask.position(0);
                // The texture name is created once and reused for later masks.
                if (maskTexture == OpenGlUtils.NO_TEXTURE) {
                    int[] textures = new int[1];
                    GLES20.glGenTextures(1, textures, 0);
                    maskTexture = textures[0];
                }
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                // Alignment 1 is needed because rows of one byte per pixel need not be a multiple
                // of 4, e.g. width 721. It is put back to 4 afterwards.
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, maskWidth, maskHeight, 0,
                        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mask);
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
            }
        });
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The mask is bound to unit 4 only once a mask texture exists.
        if (maskTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            GLES20.glUniform1i(maskTextureLocation, 4);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting to NO_TEXTURE makes the next upload generate a fresh texture name.
        if (maskTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
            maskTexture = OpenGlUtils.NO_TEXTURE;
        }
    }
}
