package com.renvivel.ycf.kernelctrl.gpuimage;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;

import com.renvivel.ycf.kernelctrl.dataeditcenter.params.CopyableParam;

/**
 * The live blur setting of the camera chain (kept in a DevelopSetting's filter params, LiveBlur,
 * and in StatusManager's filter params): whether the blur is on, which way the preview is turned
 * and mirrored, and the regions kept sharp (the faces; without faces, defaultRects gives one
 * centered region).
 */
public class LiveBlurFilter implements CopyableParam {
    /** Size of the default region as a part of the preview's shorter side. */
    private static final float DEFAULT_REGION = 0.5f;
    private static final int MAX_FACES = 4;

    public boolean enabled = true;
    public boolean frontFacing;
    public int displayOrientation;
    /** The face regions found in the picture, in its pixels; null until detected. */
    public RectF[] faceRects;

    /** One square region in the middle of a preview of this size. */
    public static RectF[] defaultRects(int width, int height) {
        float size = Math.min(width, height) * DEFAULT_REGION;
        float left = (width - size) / 2f;
        float top = (height - size) / 2f;
        return new RectF[]{new RectF(left, top, left + size, top + size)};
    }

    /**
     * The faces in the picture (android.media.FaceDetector), each as a square around the eyes
     * three eye distances wide; an empty array when there is none.
     */
    public static RectF[] detectFaceRects(Bitmap bitmap) {
        // FaceDetector needs an RGB_565 bitmap of even width.
        final int width = bitmap.getWidth() & ~1;
        final Bitmap source = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight()).copy(Bitmap.Config.RGB_565, false);
        try {
            final FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
            final int count = new FaceDetector(source.getWidth(), source.getHeight(), MAX_FACES).findFaces(source, faces);
            final RectF[] rects = new RectF[count];
            final PointF mid = new PointF();
            for (int i = 0; i < count; i++) {
                faces[i].getMidPoint(mid);
                final float half = faces[i].eyesDistance() * 1.5f;
                rects[i] = new RectF(mid.x - half, mid.y - half, mid.x + half, mid.y + half);
            }
            return rects;
        } finally {
            source.recycle();
        }
    }

    @Override
    public LiveBlurFilter copy() {
        final LiveBlurFilter copy = new LiveBlurFilter();
        copy.enabled = enabled;
        copy.frontFacing = frontFacing;
        copy.displayOrientation = displayOrientation;
        copy.faceRects = faceRects == null ? null : faceRects.clone();
        return copy;
    }
}
