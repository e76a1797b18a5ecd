/*
 * Shows one colour swatch with an optional texture layer for the text-bubble colour pickers.
 * setColor parses a colour string and paints the swatch, either as a solid fill or, for BORDER
 * items, as a stroke drawable. The two visibility setters toggle the swatch and the texture layer
 * independently of each other.
 */
package com.renvivel.ycf.widgetpool.textbubble.submenu;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.renvivel.ycf.R;
import com.renvivel.ycf.widgetpool.common.StrokeDrawable;

public class ColorItem extends FrameLayout implements Checkable
{
	public static enum ItemType
	{
		FILL, BORDER
	}

	private View colorView;
	private View textureView;
	private String color = null;
	/**
	 * Only the two-argument constructor sets this; the XML constructor leaves it at FILL.
	 */
	private ItemType type = ItemType.FILL;

	
	public ColorItem(Context context, ItemType type)
	{
		super(context);
		init(context);
		this.type = type;
	}

	public ColorItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.text_bubble_color_item, this);		
	
		// In the layout editor the child references stay null, so every setter below skips its
		// work.
		if (isInEditMode())
		{
			return;
		}
		
		colorView = view.findViewById(R.id.colorItemColor);
		textureView = view.findViewById(R.id.colorItemTexture);
	}	

	public void setColorVisible(boolean visible)
	{
		int vis = visible ? View.VISIBLE : View.INVISIBLE;
		if (colorView != null)
		{
			colorView.setVisibility(vis);			
		}		
	}
	
	public void setTextureVisible(boolean visible)
	{
		int vis = visible ? View.VISIBLE : View.INVISIBLE;
		if (textureView != null)
		{
			textureView.setVisibility(vis);
		}
	}	
	
	/**
	 * Reports false whatever setChecked did; the selection lives in the view's selected state
	 * instead.
	 */
	@Override
	public boolean isChecked()
	{
		return false;
	}

	public String getColor()
	{
		return color;
	}

	@Override
	public void setChecked(boolean checked)
	{
		setSelected(checked);
	}

	@Override
	public void toggle()
	{
	}
    
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setColor(String color)
	{
		this.color = color;
		if ((colorView != null) && (color != null))
		{
			// Color.parseColor throws IllegalArgumentException for a string it can't parse, so
			// callers need to pass a valid colour string such as "#FF0000" in either branch.
			if (type.equals(ItemType.BORDER)) 
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					colorView.setBackground(new StrokeDrawable(Color.parseColor(this.color), 8.0F));
				}
				else
				{
					// noinspection deprecation
					colorView.setBackgroundDrawable(new StrokeDrawable(Color.parseColor(this.color), 8.0F));
				}
			}
			else 
			{
				colorView.setBackgroundColor(Color.parseColor(color));
			}
		}
	}

	public void setTextureBackgroundResource(int resid)
	{
		if (textureView != null)
		{
			textureView.setBackgroundResource(resid);			
		}
	}
}
