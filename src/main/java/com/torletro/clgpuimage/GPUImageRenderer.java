package com.torletro.clgpuimage;

public enum GPUImageRenderer {
}
