/*
 * Builds a GlFilter from the default no-filter vertex and fragment shaders.
 */
package com.torletro.clgpuimage;

/**
 * Draws its input unchanged.
 */
public class PassThroughFilter extends GlFilter {
    public PassThroughFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
