package com.torletro.clgpuimage;

public class GPUImageFilterGroup {
}
