package com.torletro.clgpuimage;

public class PixelBuffer {
}
