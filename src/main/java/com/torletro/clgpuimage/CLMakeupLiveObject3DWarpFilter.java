package com.torletro.clgpuimage;

public class CLMakeupLiveObject3DWarpFilter {
}
