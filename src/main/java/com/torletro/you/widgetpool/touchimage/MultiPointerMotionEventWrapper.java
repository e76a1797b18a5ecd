/*
 * Multi-pointer variant returned by MotionEventWrapper.create, which reads X and Y for any pointer
 * index directly from the wrapped event.
 */
package com.torletro.you.widgetpool.touchimage;

import android.view.MotionEvent;

public class MultiPointerMotionEventWrapper extends MotionEventWrapper {

    protected MultiPointerMotionEventWrapper(final MotionEvent event)
    {
	    super(event);
    }

    @Override
    public float getXAt(final int index)
    {
	    return event.getX(index);
    }

    @Override
    public float getYAt(final int index)
    {
	    return event.getY(index);
    }
}
