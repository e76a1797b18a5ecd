package com.torletro.clgpuimage;

public enum Rotation {
}
