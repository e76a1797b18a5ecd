package com.renvivel.ycf.kernelctrl.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.renvivel.ycf.kernelctrl.dataeditcenter.params.LensFlareParam;
import com.torletro.clgpuimage.CLBlendModesFilter;

/**
 * Lays a lens flare over the image with one of the blend modes ({@link BlendMode}, SCREEN for a
 * flare). The flare bitmap of a {@link LensFlareParam} is moved so that its middle sits at the
 * param's centre (0..1 of the image), brightened by gain and offset, and shown at strength
 * (0..100) percent.
 */
public class CLLensFlareFilter extends CLBlendModesFilter {

    public CLLensFlareFilter() {
        super(BlendMode.SCREEN);
    }

    public CLLensFlareFilter(LensFlareParam param) {
        this();
        setParam(param);
    }

    public void setParam(LensFlareParam param) {
        setBlendMode(param.getBlendMode());
        setIntensity(Math.max(0f, Math.min(1f, param.getStrength() / 100f)));
        final Bitmap flare = param.getBitmap();
        if (flare != null && !flare.isRecycled()) {
            setBitmap(placeFlare(flare, param.getCenterX(), param.getCenterY(), param.getGain(), param.getOffset()));
        }
    }

    /** A copy of the flare, shifted so its middle is at (centerX, centerY), colours scaled by gain plus offset (0..1). */
    static Bitmap placeFlare(Bitmap flare, float centerX, float centerY, float gain, float offset) {
        final int w = flare.getWidth();
        final int h = flare.getHeight();
        final Bitmap placed = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(placed);
        final float add = offset * 255f;
        final ColorMatrix matrix = new ColorMatrix(new float[]{
                gain, 0, 0, 0, add,
                0, gain, 0, 0, add,
                0, 0, gain, 0, add,
                0, 0, 0, 1, 0});
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(flare, (centerX - 0.5f) * w, (centerY - 0.5f) * h, paint);
        return placed;
    }
}
