package com.torletro.clgpuimage;

public class CLMakeupLiveFaceDistortionFilter {
}
