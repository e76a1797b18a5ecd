package com.torletro.clgpuimage;

public class CLMakeupLiveFoundationFilter {
}
