package com.torletro.clgpuimage;

public class ShadowTintFilter {
}
