/*
 * Replaces the colour with luma times tintColor, mixed with the original by intensity, and keeps
 * alpha; luma uses the weights 0.299, 0.587 and 0.114. Intensity and colour are fixed at
 * construction and uploaded once in onInitialized, with the colour padded to RGBA by
 * ColorOverlayFilter.rgba.
 */
package com.torletro.clgpuimage.effects;

import android.opengl.GLES20;

import com.torletro.clgpuimage.GlFilter;

/**
 * Tints the image with a colour: its luminance is multiplied by the colour, mixed in by
 * intensity; alpha is kept.
 */
public class ColorTintFilter extends GlFilter {
    /**
     * Mid grey 0.5 tinted by (1, 0.5, 0) at intensity 1 becomes (0.5, 0.25, 0); at intensity 0 the
     * pixel is unchanged.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float intensity;\n"
            + "uniform vec4 tintColor;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float luma = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    gl_FragColor = vec4(mix(c.rgb, luma * tintColor.rgb, intensity), c.a);\n"
            + "}";

    private final float intensity;
    private final float[] color;
    private int intensityLocation;
    private int colorLocation;

    /** color: RGB(A) 0..1. */
    public ColorTintFilter(float intensity, float[] color) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.intensity = intensity;
        this.color = color;
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "tintColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(intensityLocation, intensity);
        // rgba pads a three-value colour so that the vec4 uniform gets four floats.
        setFloatVec4(colorLocation, ColorOverlayFilter.rgba(color));
    }
}
