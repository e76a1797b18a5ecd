package com.torletro.clgpuimage;

public class CLMakeupLive3DEyebrowFilter {
}
