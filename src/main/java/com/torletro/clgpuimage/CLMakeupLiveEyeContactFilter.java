package com.torletro.clgpuimage;

public class CLMakeupLiveEyeContactFilter {
}
