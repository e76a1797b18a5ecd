package com.torletro.clgpuimage.util;

public enum TextureRotationUtil {
}
