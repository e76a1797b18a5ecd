/*
 * Animates a SeekBar's progress from its current value to a target through ObjectAnimator, which
 * drives the bar's progress setter.
 */
package com.renvivel.ycf.utility;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.widget.SeekBar;

public class SeekBarAnimator {

    public static void animateProgress(SeekBar seekBar, int newProgress, Integer duration, Animator.AnimatorListener listener) {
        final ObjectAnimator animation = ObjectAnimator.ofInt(seekBar, "progress", seekBar.getProgress(), newProgress);
        // A null duration falls back to 100 ms; the listener is attached before start so it
        // receives every event.
        final int durationValue = (duration == null) ? 100 : duration;
        if (listener != null) {
            animation.addListener(listener);
        }
        animation.setDuration(durationValue);
        animation.start();
    }

}
