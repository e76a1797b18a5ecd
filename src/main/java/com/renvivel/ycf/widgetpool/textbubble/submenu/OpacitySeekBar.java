/*
 * Extends SeekBar only to remember the last drawable passed to setThumb, so that getSeekBarThumb
 * can return it.
 */
package com.renvivel.ycf.widgetpool.textbubble.submenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class OpacitySeekBar extends SeekBar
{
	/**
	 * Has no initializer, so a value stored by setThumb during the superclass constructor is not
	 * cleared afterwards.
	 */
	Drawable thumb;

	public OpacitySeekBar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public Drawable getSeekBarThumb()
	{
		return thumb;
	}

	@Override
	public void setThumb(Drawable thumb)
	{
		super.setThumb(thumb);
		this.thumb = thumb;
	}
}
