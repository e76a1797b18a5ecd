/*
 * Runs a colour-matrix shader with a fixed sepia matrix and an intensity uniform. onInit finds
 * both uniform locations and onInitialized uploads the stored intensity and the matrix; after
 * that, setIntensity changes only the intensity.
 */
package com.torletro.clgpuimage;

/**
 * Sepia tone, mixed with the original by intensity (0 = unchanged, 1 = full sepia).
 */
public class SepiaFilter extends GlFilter {
    public static final String SEPIA_FRAGMENT_SHADER = jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter.COLOR_MATRIX_FRAGMENT_SHADER;
    /**
     * The first three rows sum to about 1.2, 1.0 and 0.8 and have no alpha term, while the last
     * row is the identity row for alpha.
     */
    private static final float[] SEPIA_MATRIX = new float[]{
            0.3588f, 0.7044f, 0.1368f, 0.0f,
            0.2990f, 0.5870f, 0.1140f, 0.0f,
            0.2392f, 0.4696f, 0.0912f, 0.0f,
            0f, 0f, 0f, 1.0f
    };

    private int colorMatrixLocation;
    private int intensityLocation;
    private float intensity;

    public SepiaFilter() {
        this(1.0f);
    }

    public SepiaFilter(float intensity) {
        super(NO_FILTER_VERTEX_SHADER, SEPIA_FRAGMENT_SHADER);
        this.intensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        colorMatrixLocation = android.opengl.GLES20.glGetUniformLocation(getProgram(), "colorMatrix");
        intensityLocation = android.opengl.GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
        setUniformMatrix4f(colorMatrixLocation, SEPIA_MATRIX);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityLocation, intensity);
    }
}
