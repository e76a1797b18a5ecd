package com.torletro.clgpuimage;

public class OpenGlUtils {
}
