package com.torletro.clgpuimage;

public class CLMakeupLiveFaceArtFilter {
}
