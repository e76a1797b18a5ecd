package com.torletro.clgpuimage;

public class GPUImageBaseView {
}
