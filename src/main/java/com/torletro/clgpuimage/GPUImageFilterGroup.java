/*
 * GPUImage-named subclass of FilterGroup that only forwards its constructors.
 */
package com.torletro.clgpuimage;

import java.util.List;

/**
 * The GPUImage name of FilterGroup.
 */
public class GPUImageFilterGroup extends FilterGroup {
    public GPUImageFilterGroup() {
        super();
    }

    public GPUImageFilterGroup(List<? extends GlFilter> filters) {
        super(filters);
    }
}
