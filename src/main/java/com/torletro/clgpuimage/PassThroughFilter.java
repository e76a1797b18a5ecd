package com.torletro.clgpuimage;

public class PassThroughFilter {
}
