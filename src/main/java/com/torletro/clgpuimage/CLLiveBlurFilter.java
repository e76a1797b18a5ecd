package com.torletro.clgpuimage;

public class CLLiveBlurFilter {
}
