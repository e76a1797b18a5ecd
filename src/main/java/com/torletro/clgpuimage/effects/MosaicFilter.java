/*
 * Splits the image into cells of blockSize output pixels. Inside a circle of 0.45 cell sizes
 * around each cell's centre it draws the centre's colour times filterColor, the area outside the
 * circle is transparent, and the result is mixed over the source by intensity. cellSize in texture
 * coordinates depends on both blockSize and the output size, so uploadCellSize runs in
 * onInitialized, on every size change and in setBlockSize.
 */
package com.torletro.clgpuimage.effects;

import android.opengl.GLES20;

import com.torletro.clgpuimage.GlFilter;

/**
 * The "GPUDot" effect: the image as round dots of blockSize pixels, each dot the colour of its
 * cell multiplied by filterColor, mixed over the image by intensity.
 */
public class MosaicFilter extends GlFilter {
    /**
     * cell is the centre of the current cell. Measuring distance in cell units makes the dot round
     * in pixels even though cellSize differs per axis in texture coordinates.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 cellSize;\n"
            + "uniform float intensity;\n"
            + "uniform vec3 filterColor;\n"
            + "void main()\n"
            + "{\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec2 cell = floor(textureCoordinate / cellSize) * cellSize + cellSize * 0.5;\n"
            + "    vec4 c = texture2D(inputImageTexture, cell);\n"
            + "    float inDot = step(length((textureCoordinate - cell) / cellSize), 0.45);\n"
            + "    vec4 dot = vec4(c.rgb * filterColor * inDot, c.a * inDot);\n"
            + "    gl_FragColor = mix(src, dot, intensity);\n"
            + "}";

    /**
     * Defaults: 8-pixel cells, full intensity, and a white filter colour that leaves the dot
     * colour as sampled.
     */
    private float blockSize = 8.0f;
    private float intensity = 1.0f;
    private float[] filterColor = {1.0f, 1.0f, 1.0f};
    private int cellSizeLocation;
    private int intensityLocation;
    private int filterColorLocation;

    public MosaicFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        cellSizeLocation = GLES20.glGetUniformLocation(getProgram(), "cellSize");
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        filterColorLocation = GLES20.glGetUniformLocation(getProgram(), "filterColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        uploadCellSize();
        setFloat(intensityLocation, intensity);
        setFloatVec3(filterColorLocation, filterColor);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        uploadCellSize();
    }

    /** Dot cell size in output pixels. */
    public void setBlockSize(float blockSize) {
        this.blockSize = blockSize;
        uploadCellSize();
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityLocation, intensity);
    }

    /** RGB 0..1. */
    public void setFilterColor(float[] color) {
        this.filterColor = color;
        setFloatVec3(filterColorLocation, color);
    }

    private void uploadCellSize() {
        // An 8-pixel block on an 800 by 400 output gives a cellSize of (0.01, 0.02); taking the
        // max with 1 keeps it finite while the output size is zero.
        setFloatVec2(cellSizeLocation, new float[]{blockSize / Math.max(getOutputWidth(), 1), blockSize / Math.max(getOutputHeight(), 1)});
    }
}
