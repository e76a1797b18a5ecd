package com.torletro.clgpuimage;

public class CLFocusEffectFilter {
    public  enum FocusMode {
    }
}
