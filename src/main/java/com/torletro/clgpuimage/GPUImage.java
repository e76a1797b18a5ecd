package com.torletro.clgpuimage;

public class GPUImage {
}
