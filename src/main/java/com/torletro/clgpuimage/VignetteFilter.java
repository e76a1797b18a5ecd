package com.torletro.clgpuimage;

public class VignetteFilter {
}
