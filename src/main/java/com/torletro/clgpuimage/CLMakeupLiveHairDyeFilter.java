package com.torletro.clgpuimage;

public class CLMakeupLiveHairDyeFilter {
}
