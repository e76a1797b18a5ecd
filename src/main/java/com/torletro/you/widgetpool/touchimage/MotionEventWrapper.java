/*
 * Wraps a MotionEvent so callers can read pointer coordinates by index. create first tries the
 * multi-pointer subclass; if a VerifyError is thrown, it falls back to this single-pointer base,
 * where index 0 maps to the event's primary X and Y.
 */
package com.torletro.you.widgetpool.touchimage;

import android.view.MotionEvent;

public class MotionEventWrapper {

    protected MotionEvent event;

    protected MotionEventWrapper(final MotionEvent event)
    {
	this.event = event;
    }

    private void validatePointerIndex(final int index)
    {
	// Any index above 0 is rejected here, because only the primary pointer can be read without the
	// indexed getters.
	if (index > 0)
	    throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
    }

    public static MotionEventWrapper create(final MotionEvent event)
    {
	try
	{
	    return new MultiPointerMotionEventWrapper(event);
	}
	catch (VerifyError e) {}

	// Multi-pointer methods are unavailable, fall back to single pointer access
	return new MotionEventWrapper(event);
    }

    public int getAction()
    {
	return event.getAction();
    }

    public float getX()
    {
	return event.getX();
    }

    public float getXAt(final int index)
    {
	validatePointerIndex(index);

	return getX();
    }

    public float getY()
    {
	return event.getY();
    }

    public float getYAt(final int index)
    {
	validatePointerIndex(index);

	return getY();
    }
}
