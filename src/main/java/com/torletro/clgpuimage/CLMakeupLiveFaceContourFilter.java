package com.torletro.clgpuimage;

public class CLMakeupLiveFaceContourFilter {
}
