package com.torletro.clgpuimage;

public class CLMakeupLiveSmoothFilter {
}
