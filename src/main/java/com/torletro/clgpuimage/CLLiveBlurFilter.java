package com.torletro.clgpuimage;

/**
 * Live background blur: blurs the camera frame everywhere except inside the face rectangles
 * (setFaceRects, setDisplayOrientation), which stay sharp. The blur is always at full strength.
 */
public class CLLiveBlurFilter extends FaceProtectedBlurFilter {
    public CLLiveBlurFilter() {
        super();
    }
}
