package com.torletro.clgpuimage;

public class CLMakeupLiveEyeFilter {
}
