/*
 * Filter base that carries an enabled flag, off by default.
 */
package com.torletro.clgpuimage;

public class ToggleFilter extends GlFilter {
    protected boolean enabled = false;
    public boolean getEnabled() {
        return enabled;
    }
}
