/*
 * Draws a tap-to-focus marker bitmap inside a square centred on the touch point, switching between
 * a focusing, a failure and a success image. Callers load the bitmaps first, set the centre, call
 * showFocusing and later showResult. showResult hides the marker one second later through a
 * handler. recycleBitmaps releases the images and stops drawing.
 */
package com.renvivel.ycf.funcam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.renvivel.ycf.R;

public class FocusAreaView extends View {
    /**
     * Order matters: index 0 is the focusing image, 1 the error image and 2 the success image.
     */
    private static final int[] focusDrawableIds = {R.drawable.focus, R.drawable.focus_error, R.drawable.focus_ok};

    private RectF focusRect = new RectF();
    private boolean showing = false;
    /**
     * Created on the thread that constructs the view, so hideRunnable runs on that thread's
     * looper, where calling invalidate directly is allowed.
     */
    private Handler handler = new Handler();
    private Bitmap currentBitmap;

    private float extendHalfSize;//for touch point extend

    private Bitmap normalBitmap;
    private Bitmap errorBitmap;
    private Bitmap okBitmap;

    public FocusAreaView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * currentBitmap doubles as the loaded flag, so repeated calls decode nothing twice, and
     * recycleBitmaps relies on the same flag.
     */
    public void loadBitmaps() {
        if (this.currentBitmap != null) {
            return;
        }

        final Resources res = this.getResources();
        this.normalBitmap = BitmapFactory.decodeResource(res, focusDrawableIds[0]);
        this.errorBitmap = BitmapFactory.decodeResource(res, focusDrawableIds[1]);
        this.okBitmap = BitmapFactory.decodeResource(res, focusDrawableIds[2]);
        this.currentBitmap = this.normalBitmap;

        this.extendHalfSize = (float) res.getDimensionPixelSize(R.dimen.focus_area_extend_half_width_height);
    }

    public void recycleBitmaps() {
        if (this.currentBitmap == null) {
            return;
        }

        this.normalBitmap.recycle();
        this.errorBitmap.recycle();
        this.okBitmap.recycle();

        this.currentBitmap = null;
        this.normalBitmap = null;
        this.errorBitmap = null;
        this.okBitmap = null;
    }

    public void setFocusCenter(float x, float y) {
        // Builds a square of side 2 * extendHalfSize; before loadBitmaps that half size is 0, so
        // the rect collapses to the point.
        focusRect.set(x - extendHalfSize, y - extendHalfSize, x + extendHalfSize, y + extendHalfSize);
    }

    public void showFocusing() {
        showing = true;
        currentBitmap = normalBitmap;
        // Cancels a hide still pending from an earlier result so the new focus marker is not
        // cleared early.
        handler.removeCallbacks(hideRunnable);
        this.postInvalidate();
    }

    public void showResult(boolean success) {
        if (success) {
            currentBitmap = okBitmap;
        } else {
            currentBitmap = errorBitmap;
        }
        this.postInvalidate();
        // showing is not set here, so the result image only appears if showFocusing ran first.
        handler.postDelayed(hideRunnable, 1000);
    }

    public RectF getFocusRect() {
        return focusRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showing && currentBitmap != null) {
            canvas.drawBitmap(currentBitmap, null, focusRect, null);
        }
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            showing = false;
            invalidate();
        }
    };
}
