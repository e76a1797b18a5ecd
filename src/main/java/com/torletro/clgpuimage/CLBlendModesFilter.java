package com.torletro.clgpuimage;

public class CLBlendModesFilter {
}
