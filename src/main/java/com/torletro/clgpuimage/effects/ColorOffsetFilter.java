/*
 * Builds a shadow under the layer in one shader pass. It takes the highest alpha found within
 * dilate pixels of the point offset back by (offsetX, offsetY), colours it with shadowColor, and
 * lays the source over it by source alpha. The parameters are fixed at construction and uploaded
 * in onInitialized. texelSize turns pixel steps into texture coordinates and is uploaded whenever
 * the output size changes.
 */
package com.torletro.clgpuimage.effects;

import android.opengl.GLES20;

import com.torletro.clgpuimage.GlFilter;

/**
 * A hard shadow of a layer: its alpha grown by dilate pixels, shifted by (offsetX, offsetY) and
 * filled with color, drawn behind the layer.
 */
public class ColorOffsetFilter extends GlFilter {
    /**
     * The 9x9 grid spans -dilate..dilate in steps of dilate / 4 pixels and is kept to a disc, so
     * dilate 4 samples every pixel and dilate 8 every second pixel. offset is not scaled by
     * texelSize, so it is a fraction of the image size.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float dilate;\n"
            + "uniform vec2 offset;\n"
            + "uniform vec3 shadowColor;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec2 p = textureCoordinate - offset;\n"
            + "    float a = 0.0;\n"
            + "    for (int i = -4; i <= 4; i++) {\n"
            + "        for (int j = -4; j <= 4; j++) {\n"
            + "            vec2 o = vec2(float(i), float(j)) / 4.0 * dilate;\n"
            + "            if (length(o) <= dilate) a = max(a, texture2D(inputImageTexture, p + o * texelSize).a);\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = vec4(mix(shadowColor * a, src.rgb, src.a), max(a, src.a));\n"
            + "}";

    private final float dilate;
    private final float offsetX;
    private final float offsetY;
    private final float[] color;
    private int texelSizeLocation;
    private int dilateLocation;
    private int offsetLocation;
    private int colorLocation;

    public ColorOffsetFilter(float dilate, float offsetX, float offsetY, float[] color) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.dilate = dilate;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.color = color;
    }

    @Override
    public void onInit() {
        super.onInit();
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
        dilateLocation = GLES20.glGetUniformLocation(getProgram(), "dilate");
        offsetLocation = GLES20.glGetUniformLocation(getProgram(), "offset");
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "shadowColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(dilateLocation, dilate);
        setFloatVec2(offsetLocation, new float[]{offsetX, offsetY});
        setFloatVec3(colorLocation, color);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Taking the max with 1 keeps texelSize finite when a size is zero.
        setFloatVec2(texelSizeLocation, new float[]{1.0f / Math.max(width, 1), 1.0f / Math.max(height, 1)});
    }
}
