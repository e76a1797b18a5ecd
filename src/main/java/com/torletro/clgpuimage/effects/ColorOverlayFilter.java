package com.torletro.clgpuimage.effects;

public class ColorOverlayFilter {
}
