package com.renvivel.ycf.kernelctrl;

import android.view.MotionEvent;
import android.view.View;

/**
 * An editing helper that works on the edit view's image viewer (ContentAwareFill, SmartFocusHelper):
 * it is given the viewer and hears of edit-mode, touch and state changes. Helpers override the
 * events they act on.
 */
public interface EditEventListener {
    void setView(View view);

    default void onEditModeChanged(Boolean isEditable) {
    }

    default void onMotionEvent(MotionEvent event, Boolean isDown) {
    }

    default void onStateChanged(Boolean state) {
    }

    /** A touch on the viewer, with the side of the swipe (true: towards positive x). */
    default void onTouch(MotionEvent event, Boolean isPositiveX) {
    }
}
