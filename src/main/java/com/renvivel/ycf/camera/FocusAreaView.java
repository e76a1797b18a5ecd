package com.renvivel.ycf.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renvivel.ycf.R;

/**
 * Draws the touch focus ring: white while focusing, green when focus succeeded, red when it
 * failed. The result stays for a moment, then the ring goes.
 */
public class FocusAreaView extends View {
    private static final long RESULT_SHOW_MS = 800L;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };
    private boolean started;
    private boolean showing;
    private float centerX;
    private float centerY;

    public FocusAreaView(Context context) {
        this(context, null);
    }

    public FocusAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
        clear();
    }

    /**
     * A white ring at the view point x, y.
     */
    public void showFocus(float x, float y) {
        if (!started) {
            return;
        }
        removeCallbacks(clearTask);
        centerX = x;
        centerY = y;
        paint.setColor(Color.WHITE);
        showing = true;
        invalidate();
    }

    public void showResult(boolean success) {
        if (!showing) {
            return;
        }
        paint.setColor(success ? Color.GREEN : Color.RED);
        invalidate();
        removeCallbacks(clearTask);
        postDelayed(clearTask, RESULT_SHOW_MS);
    }

    public void clear() {
        removeCallbacks(clearTask);
        showing = false;
        invalidate();
    }

    /**
     * Half the side of the focus area, which is also the radius of the ring.
     */
    public float getAreaHalfSize() {
        return getResources().getDimension(R.dimen.focus_area_extend_half_width_height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showing) {
            canvas.drawCircle(centerX, centerY, getAreaHalfSize(), paint);
        }
    }
}
