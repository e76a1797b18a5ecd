package com.renvivel.ycf.kernelctrl.gpuimage;

import com.torletro.clgpuimage.FilterGroup;

/**
 * The chain of filters drawn over the live camera preview, in the order they were added.
 */
public class CameraFilterGroup extends FilterGroup {
}
