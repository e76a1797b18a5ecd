/*
 * Holds the settings for one face art overlay: an RGBA-sized pixel buffer with its width, height
 * and stride, a second buffer set, a region point, four anchor points, intensity, blend mode and
 * an enable flag. AllocByteArray is the only logic, and it rebuilds the first buffer only when the
 * size changes.
 */
package com.renvivel.ycf.funcam;

import android.graphics.Point;
import android.graphics.PointF;

@lib.annotation.KeepClass
final class FaceArtSettings
{
    public byte[] data = null; // the byte array used to render face art. the size of this array should be width * height * 4
    public byte[] data_2 = null;
    public Point face_art_roi = new Point (0, 0);

    public PointF anchor_point_left = new PointF (285f, 288f);
    public PointF anchor_point_top = new PointF (459f, 213f);
    public PointF anchor_point_right = new PointF (633f, 288f);
    public PointF anchor_point_bottom = new PointF (459f, 363f);

    public int width = 0;
    public int height = 0;
    public int stride = 0; // width * 4
    public int width_2 = 0;
    public int height_2 = 0;
    public int stride_2 = 0;

    public int intensity = 0;
    public int blend_mode = 6;
    public boolean is_enable = false;

    public void AllocByteArray (final int p_width, final int p_height)
    {
        // Same size keeps the existing array and its contents; a new size replaces it, e.g. 100x50
        // gives stride 400 and a 20000-byte array of zeros.
        if (width != p_width || height != p_height)
        {
            width = p_width;
            height = p_height;
            stride = p_width * 4;
            data = new byte[p_width * p_height * 4];
        }
    }
}
