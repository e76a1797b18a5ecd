/*
 * Draws a rectangular outline in a single stroke color. The size comes from a RectShape that is
 * resized on every bounds change.
 */
package com.renvivel.ycf.widgetpool.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RectShape;

import com.renvivel.ycf.utility.BitmapUtils2;

public class StrokeDrawable extends Drawable {

    private Paint strokePaint;
    private StrokeRectShape shape = new StrokeRectShape();

    public StrokeDrawable(int color, float width) {
        super();

        strokePaint = BitmapUtils2.createDefaultPaint();
        strokePaint.setStyle(Paint.Style.STROKE);

        setStrokeColor(color);
        setStrokeWidth(width);
    }

    public void setStrokeColor(int color) {
        // Forces full opacity, so 0x80FF0000 is drawn as 0xFFFF0000. setAlpha ignores its
        // argument, so the stroke is always opaque.
        color |= 0xFF000000;
        strokePaint.setColor(color);
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
    }

    @Override
    public void draw(Canvas canvas) {
        shape.draw(canvas, strokePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Do nothing
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Do nothing
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // RectShape places its rectangle at the origin with this width and height. The outline
        // therefore starts at the canvas origin, not at the bounds' left and top.
        shape.onResize(bounds.width(), bounds.height());
    }

    private class StrokeRectShape extends RectShape {

        @Override
        public void onResize(float width, float height) {
            super.onResize(width, height);
        }
    }
}
