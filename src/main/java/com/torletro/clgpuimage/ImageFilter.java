package com.torletro.clgpuimage;

public class ImageFilter {
}
