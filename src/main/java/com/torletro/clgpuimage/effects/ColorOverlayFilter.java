/*
 * Mixes each pixel's colour toward overlayColor times the pixel's alpha, by intensity times the
 * overlay alpha, and leaves alpha unchanged. rgba() pads the colour to four values, and
 * onInitialized uploads it together with intensity; ColorTintFilter uses the same helper.
 */
package com.torletro.clgpuimage.effects;

import android.opengl.GLES20;

import com.torletro.clgpuimage.GlFilter;

/**
 * Lays a flat RGBA colour over the image by intensity, keeping the image's alpha.
 */
public class ColorOverlayFilter extends GlFilter {
    /**
     * Scaling the overlay by c.a keeps fully transparent pixels at zero colour; intensity 0.5 with
     * overlay alpha 1 gives a half mix.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float intensity;\n"
            + "uniform vec4 overlayColor;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 rgb = mix(c.rgb, overlayColor.rgb * c.a, intensity * overlayColor.a);\n"
            + "    gl_FragColor = vec4(rgb, c.a);\n"
            + "}";

    private float intensity;
    private float[] color;
    private int intensityLocation;
    private int colorLocation;

    /** color: RGBA 0..1. */
    public ColorOverlayFilter(float intensity, float[] color) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.intensity = intensity;
        this.color = color;
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "overlayColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(intensityLocation, intensity);
        setFloatVec4(colorLocation, rgba(color));
    }

    static float[] rgba(float[] color) {
        // Components beyond those given default to 0 for RGB and 1 for alpha, and values past the
        // fourth are ignored: {1, 0, 0} becomes {1, 0, 0, 1}.
        float[] rgba = {0, 0, 0, 1};
        System.arraycopy(color, 0, rgba, 0, Math.min(color.length, 4));
        return rgba;
    }
}
