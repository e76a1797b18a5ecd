package com.torletro.clgpuimage;

public class GPUImageFilter {
}
