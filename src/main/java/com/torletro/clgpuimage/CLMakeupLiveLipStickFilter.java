package com.torletro.clgpuimage;

public class CLMakeupLiveLipStickFilter {
    public  enum BlendMode {
    }
    public static class LipStickProfile {
    }
}
