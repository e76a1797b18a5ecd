package com.torletro.clgpuimage;

public class GPUImageSurfaceView {
}
