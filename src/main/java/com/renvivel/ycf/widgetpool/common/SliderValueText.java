package com.renvivel.ycf.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The value label shown over the edit view while an effect slider moves. Panels write the value
 * with setText and show or hide it. When double tap is enabled, a double tap on the label puts the
 * bound slider back to the progress it had when setSlider bound it.
 */
public class SliderValueText extends TextView {

    private SeekBar slider;
    private int initialProgress;
    private boolean doubleTapAble = true;

    private final GestureDetector gestureDetector;

    public SliderValueText(Context context) {
        this(context, null);
    }

    public SliderValueText(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return doubleTapAble && slider != null;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTapAble || slider == null) {
                    return false;
                }
                slider.setProgress(initialProgress);
                return true;
            }
        });
    }

    public void setDoubleTapAble(boolean doubleTapAble) {
        this.doubleTapAble = doubleTapAble;
    }

    /** Binds the slider whose value this label shows; its current progress is the reset value. */
    public void setSlider(SeekBar slider) {
        this.slider = slider;
        this.initialProgress = slider != null ? slider.getProgress() : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
