package com.torletro.clgpuimage;

public class GPUImageMaskAlphaBlendFilter {
}
