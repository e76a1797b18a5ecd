package com.torletro.clgpuimage;

/**
 * The GPUImage name of GlFilter: a filter drawn with one shader program.
 */
public class GPUImageFilter extends GlFilter {
    public GPUImageFilter() {
        super();
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
