package com.torletro.clgpuimage;

public class GlFilter {
}
