package com.renvivel.ycf.widgetpool.blurview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * A thin horizontal track of one colour for BlurSeekBar: the background track spans the whole
 * width; the progress track spans the part given by the drawable's level (0..10000), which the
 * seek bar sets from its progress.
 */
class ColorTrackDrawable extends Drawable {
    /** The track's thickness in dp. */
    private static final float TRACK_HEIGHT_DP = 2f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float trackHeight;
    private final boolean isProgress;

    ColorTrackDrawable(DisplayMetrics dm, String color, boolean isProgress) {
        paint.setColor(Color.parseColor(color));
        paint.setStyle(Paint.Style.FILL);
        this.trackHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TRACK_HEIGHT_DP, dm);
        this.isProgress = isProgress;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float right = isProgress ? bounds.left + bounds.width() * (getLevel() / 10000f) : bounds.right;
        if (right <= bounds.left) {
            return;
        }
        float centerY = bounds.exactCenterY();
        canvas.drawRect(bounds.left, centerY - trackHeight / 2, right, centerY + trackHeight / 2, paint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
