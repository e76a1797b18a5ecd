package com.torletro.clgpuimage;

public class ToneCurveFilter {
}
