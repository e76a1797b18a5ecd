package com.torletro.clgpuimage;

public class CLMakeupLiveFilter {
    public static class LiveFaceArtTemplate {
    }
    public static class LiveObject3DMaterialData {
    }
    public static class LiveObject3DModel {
    }
}
