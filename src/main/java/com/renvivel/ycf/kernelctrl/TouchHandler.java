/*
 * Contract for passing in MotionEvents, possibly deferred, setting a View, and flushing deferred
 * events.
 */
package com.renvivel.ycf.kernelctrl;

import android.view.MotionEvent;
import android.view.View;

public interface TouchHandler
{
    void handleMotionEvent(MotionEvent motionEvent, Boolean pending);
    void setView(View view);
    void flushPending(Boolean apply);
}
