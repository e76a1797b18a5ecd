package com.torletro.clgpuimage;

public class SepiaFilter {
}
