package com.torletro.clgpuimage;

public class CLBokehFilter {
}
