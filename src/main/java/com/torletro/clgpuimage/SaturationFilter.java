package com.torletro.clgpuimage;

public class SaturationFilter {
}
