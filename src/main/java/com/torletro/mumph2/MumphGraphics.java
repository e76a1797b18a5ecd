/*
 * Static bitmap helpers: mirroring about one axis, drawing one bitmap over another at a given
 * alpha, and scaling into a new bitmap of a target size under cover or fit-centre rules.
 */
package com.torletro.mumph2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class MumphGraphics {

    public enum Direction
    {
        VERTICAL, HORIZONTAL
    };

    public static Bitmap flip(Bitmap src, Direction d) {

        Matrix m = new Matrix();
        // Mirrors about the chosen axis; any other value, null included, returns the source
        // unchanged. The filter flag smooths sampling.
        if (d == Direction.VERTICAL) {
            m.preScale(1, -1);
        } else if (d == Direction.HORIZONTAL) {
            m.preScale(-1, 1);
        } else {
            return src;
        }


        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);

    }

    /**
     * Draws fgPic at the top-left of bgPic with paint alpha 0–255 and returns bgPic itself, drawn
     * into directly. When no background is given, a blank bitmap of fgPic's size and config is
     * created first.
     */
    public static Bitmap alphaBlending(Bitmap bgPic, Bitmap fgPic, int alpha)  {
        if (bgPic == null) {
            Bitmap.Config conf = fgPic.getConfig();
            if (conf == null) conf = Bitmap.Config.ARGB_8888;
            bgPic = Bitmap.createBitmap(fgPic.getWidth(), fgPic.getHeight(), conf);
        }

        Canvas comboImage = new Canvas(bgPic);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(false);
        paint.setAlpha(alpha);
        comboImage.drawBitmap(fgPic,  new Matrix(), paint); 

        return bgPic;
    }

    public static Bitmap scaleBitmap(Bitmap src, int targetWidth, int targetHeight, int scaleType) {

        int w = src.getWidth();
        int h = src.getHeight();

        Bitmap.Config conf = src.getConfig();
        if (conf == null) conf = Bitmap.Config.ARGB_8888;
        Bitmap canvasBmp = Bitmap.createBitmap(targetWidth, targetHeight, conf);
        Canvas comboImage = new Canvas(canvasBmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(false);

        Matrix m = new Matrix();
        if (scaleType == 0) {
            // Fill the target with the larger scale factor and center the overflow
            float s;
            float dx = 0.0f, dy = 0.0f; // delta x, delta y
            // Cover mode scales by the larger ratio and centres the overflow: a 200x100 source
            // into 100x100 gives s = 1 and dx = (100 − 200)/2 = −50, cropping 50 pixels from each
            // side.
            if (( (float) targetWidth / w ) > ((float)targetHeight / h)) {
                s = (float) targetWidth / w;
                dy = targetHeight - h * s;
                dy /= 2;
            } else {
                s = (float) targetHeight / h;
                dx = targetWidth - w * s;
                dx /= 2;
            }

            m.setValues(new float[]{
                    s, 0, dx,
                    0, s, dy,
                    0, 0, 1
            });

        } else if (scaleType == 1) {
            // Fit mode scales the source to fit inside the target, keeping its aspect ratio and
            // centring it, which leaves empty bands on two sides.
            m.setRectToRect(new RectF(0,0, w, h), new RectF(0,0, targetWidth, targetHeight), Matrix.ScaleToFit.CENTER);
        }

        // Any other scaleType leaves the identity matrix, so the source is drawn unscaled at the
        // top-left.
        comboImage.drawBitmap(src,  m, paint);

        return canvasBmp;
    }

}
