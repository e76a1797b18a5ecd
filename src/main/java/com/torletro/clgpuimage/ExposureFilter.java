/*
 * Exposure adjustment built on the shared exposure fragment shader. The value is kept in a field,
 * its uniform location is looked up once the program exists in onInit, and onInitialized sends the
 * stored value, so a value given before init still reaches the shader.
 */
package com.torletro.clgpuimage;

/**
 * Exposure: multiplies the colour by 2^exposure (exposure -10 ... 10, 0 = unchanged).
 */
public class ExposureFilter extends GlFilter {
    public static final String EXPOSURE_FRAGMENT_SHADER = jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter.EXPOSURE_FRAGMENT_SHADER;

    private int exposureLocation;
    private float exposure;

    public ExposureFilter() {
        this(0.0f);
    }

    public ExposureFilter(float exposure) {
        super(NO_FILTER_VERTEX_SHADER, EXPOSURE_FRAGMENT_SHADER);
        this.exposure = exposure;
    }

    @Override
    public void onInit() {
        super.onInit();
        exposureLocation = android.opengl.GLES20.glGetUniformLocation(getProgram(), "exposure");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The constructor only stores the value, so this is the first point at which it reaches
        // the shader's uniform.
        setExposure(exposure);
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
        setFloat(exposureLocation, exposure);
    }
}
