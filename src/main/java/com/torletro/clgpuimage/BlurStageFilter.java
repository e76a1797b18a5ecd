package com.torletro.clgpuimage;

public class BlurStageFilter {
}
