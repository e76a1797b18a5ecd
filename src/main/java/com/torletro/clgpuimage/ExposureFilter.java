package com.torletro.clgpuimage;

public class ExposureFilter {
}
