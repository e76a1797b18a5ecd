/*
 * Replaces each pixel with the sampled neighbour of highest alpha, colour included, taken from a
 * disc of radius pixels; this widens the opaque shape of a layer. radius is fixed at construction
 * and uploaded in onInitialized. texelSize converts pixel offsets to texture coordinates and is
 * refreshed on each output size change.
 */
package com.torletro.clgpuimage.effects;

import android.opengl.GLES20;

import com.torletro.clgpuimage.GlFilter;

/**
 * Grows the opaque part of a layer by radius pixels: each pixel takes the most opaque pixel of
 * its neighbourhood.
 */
public class DilationGroupFilter extends GlFilter {
    /**
     * Samples a 9x9 grid in steps of radius / 4 pixels, so radius 4 reaches every pixel and radius
     * 8 every second one. best starts at the pixel itself, and only a strictly higher alpha
     * replaces it, so on a tie the earlier sample is kept.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float radius;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 best = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    for (int i = -4; i <= 4; i++) {\n"
            + "        for (int j = -4; j <= 4; j++) {\n"
            + "            vec2 o = vec2(float(i), float(j)) / 4.0 * radius;\n"
            + "            if (length(o) <= radius) {\n"
            + "                vec4 c = texture2D(inputImageTexture, textureCoordinate + o * texelSize);\n"
            + "                if (c.a > best.a) best = c;\n"
            + "            }\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = best;\n"
            + "}";

    private final int radius;
    private int texelSizeLocation;
    private int radiusLocation;

    public DilationGroupFilter(int radius) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.radius = radius;
    }

    @Override
    public void onInit() {
        super.onInit();
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(radiusLocation, radius);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Taking the max with 1 keeps texelSize finite when a size is zero.
        setFloatVec2(texelSizeLocation, new float[]{1.0f / Math.max(width, 1), 1.0f / Math.max(height, 1)});
    }
}
