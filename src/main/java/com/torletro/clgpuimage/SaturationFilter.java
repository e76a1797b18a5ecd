/*
 * Runs the saturation fragment shader and keeps the level in a field. The level is uploaded to the
 * saturation uniform whenever it is set, and again in onInitialized.
 */
package com.torletro.clgpuimage;

/**
 * Saturation: 0 = grey, 1 = unchanged, 2 = double.
 */
public class SaturationFilter extends GlFilter {
    public static final String SATURATION_FRAGMENT_SHADER = jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter.SATURATION_FRAGMENT_SHADER;

    private int saturationLocation;
    private float saturation;

    public SaturationFilter() {
        this(1.0f);
    }

    public SaturationFilter(float saturation) {
        super(NO_FILTER_VERTEX_SHADER, SATURATION_FRAGMENT_SHADER);
        this.saturation = saturation;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The location is looked up from this filter's program; setSaturation writes through it.
        saturationLocation = android.opengl.GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setSaturation(saturation);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        setFloat(saturationLocation, saturation);
    }
}
