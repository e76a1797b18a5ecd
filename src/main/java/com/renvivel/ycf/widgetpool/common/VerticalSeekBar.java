/*
 * A SeekBar shown vertically. Measurement and size changes go to the superclass with width and
 * height swapped, drawing rotates the canvas, and touches map the y coordinate so the top end is
 * the maximum. The change listener is kept in this class and never handed to SeekBar. Every
 * callback to it comes from onTouchEvent or setProgressAndThumb.
 */
package com.renvivel.ycf.widgetpool.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    private int lastProgress = 0;
    private OnSeekBarChangeListener seekListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees and shifting by the height puts the horizontal bar's start at
        // the bottom edge and its end at the top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measures as if the bar were horizontal, and the result is swapped back to
        // vertical.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int max = getMax();
        // Right and left paddings act as top and bottom because the bar is rotated. Example: with
        // max 100, height 220 and paddings of 10, y 10 gives 100, y 110 gives 50 and y 210 gives
        // 0. Touches beyond the padding are clamped below.
        int value = max - (int) (max * (event.getY() - getPaddingRight()) / (getHeight() - getPaddingLeft() - getPaddingRight()));
        if (value < 0) value = 0;
        if (value > getMax()) value = getMax();


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (seekListener != null) {
                    seekListener.onStartTrackingTouch(this);
                }
                setProgress(value);
                // Re-runs the superclass size handling so the thumb is placed for the new
                // progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                // The listener hears only real changes, compared against lastProgress, which
                // starts at 0.
                if (value != lastProgress) {
                    lastProgress = value;
                    if (seekListener != null) {
                        seekListener.onProgressChanged(this, value, true);
                    }
                }
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_MOVE:
                super.onTouchEvent(event);
                setProgress(value);
                if (value != lastProgress) {
                    lastProgress = value;
                    if (seekListener != null) {
                        seekListener.onProgressChanged(this, value, true);
                    }
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                setPressed(true);
                setSelected(true);
                break;

            // Unlike move and cancel, the release event is not passed to the superclass.
            case MotionEvent.ACTION_UP:
                if (seekListener != null) {
                    seekListener.onStopTrackingTouch(this);
                }
                setPressed(false);
                setSelected(false);
                break;

            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                if (seekListener != null) {
                    seekListener.onStopTrackingTouch(this);
                }
                setPressed(false);
                setSelected(false);
                break;
        }
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        seekListener = l;
    }

    /**
     * Programmatic counterpart of a touch: it moves the thumb and reports a change with fromUser
     * set to false.
     */
    public synchronized void setProgressAndThumb(int progress) {
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (progress != lastProgress) {
            lastProgress = progress;
            if (seekListener != null) {
                seekListener.onProgressChanged(this, progress, false);
            }
        }
    }
}
