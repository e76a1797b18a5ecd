package com.torletro.clgpuimage;

import android.opengl.GLES20;

/**
 * One downsampling stage of the bokeh chain: draws the input at the (smaller) output size,
 * averaging a 4x4 texel neighbourhood of the input so that no detail aliases.
 */
public class BlurStageFilter extends GlFilter {
    private static final String BLUR_STAGE_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 texelSize;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 sum = texture2D(inputImageTexture, textureCoordinate + texelSize * vec2(-1.0, -1.0));\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate + texelSize * vec2(1.0, -1.0));\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate + texelSize * vec2(-1.0, 1.0));\n"
            + "    sum += texture2D(inputImageTexture, textureCoordinate + texelSize * vec2(1.0, 1.0));\n"
            + "    gl_FragColor = sum * 0.25;\n"
            + "}";

    private int inputWidth = 1;
    private int inputHeight = 1;
    private int texelSizeLocation;

    public BlurStageFilter() {
        super(NO_FILTER_VERTEX_SHADER, BLUR_STAGE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        uploadTexelSize();
    }

    /** The size of the texture this stage reads. */
    public void setInputSize(int width, int height) {
        inputWidth = Math.max(width, 1);
        inputHeight = Math.max(height, 1);
        uploadTexelSize();
    }

    private void uploadTexelSize() {
        setFloatVec2(texelSizeLocation, new float[]{1.0f / inputWidth, 1.0f / inputHeight});
    }
}
