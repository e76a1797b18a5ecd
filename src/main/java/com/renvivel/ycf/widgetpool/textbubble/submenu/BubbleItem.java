/*
 * Builds one cell of the text-bubble picker. The constructor inflates one of three layouts, chosen
 * by ItemMode, and keeps references to the icon, new badge and delete button inside it; for MORE
 * it keeps only the more-badge. An adapter then calls setTid, loadThumbnail, setNewVisible and
 * setDeleteVisible each time it binds the cell. The item stores the template and id so that click
 * handlers can read them back. Checked state is mapped onto the view's selected state.
 */
package com.renvivel.ycf.widgetpool.textbubble.submenu;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.renvivel.ycf.R;
import com.renvivel.ycf.textbubble.utility.TextBubbleTemplate;
import com.renvivel.ycf.utility.BitmapUtils2;

public class BubbleItem extends FrameLayout implements Checkable
{

	/**
	 * MORE inflates a layout that holds only a badge, so icon, newIcon and deleteButton stay null
	 * and every method that touches them does nothing.
	 */
	public enum ItemMode
	{
		FULL, ONEROW, MORE
	}

	private View icon;
	private View newIcon;
	private View deleteButton;
	/**
	 * Public so the adapter can set the more-badge visibility directly; it is null in FULL and
	 * ONEROW modes.
	 */
	public View moreNewIcon;
	private ItemMode mode = ItemMode.ONEROW;
	private TextBubbleTemplate template;
	private long tid;

	public BubbleItem(Context context, ItemMode mode)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mode = mode;
		if (mode == ItemMode.MORE) {
			View view = inflater.inflate(R.layout.text_bubble_bubble_item_more, this);
			moreNewIcon = view.findViewById(R.id.bubbleMoreNewIcon);
		}
		else
		{
			if (mode == ItemMode.ONEROW)
			{
				View view = inflater.inflate(R.layout.text_bubble_bubble_item, this);
				icon = view.findViewById(R.id.tbBubbleItemIcon);
				newIcon = view.findViewById(R.id.bubbleItemNewIcon);
				deleteButton = view.findViewById(R.id.bubbleDeleteBtn);
			}
			else
			{
				View view = inflater.inflate(R.layout.text_bubble_bubble_item_full, this);
				icon = view.findViewById(R.id.tbBubbleItemIcon);
				newIcon = view.findViewById(R.id.bubbleItemNewIcon);
				deleteButton = view.findViewById(R.id.bubbleDeleteBtn);
			}
		}
		// Hides the new badge until a bind says otherwise; in MORE mode this does nothing, because
		// newIcon is null there.
		setNewVisible(false);
	}

	/**
	 * Stores the template even when nothing can be drawn, then looks its bitmap up in the shared
	 * cache, keyed by template. On a miss or an invalid bitmap it loads a bubble image in ONEROW
	 * mode or a thumbnail in FULL mode, and caches only non-null results. It then sets the bitmap
	 * as the icon background, or clears the background when no bitmap was found, so a recycled
	 * cell never keeps an old image.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void loadThumbnail(TextBubbleTemplate template, LruCache<TextBubbleTemplate, Bitmap> cache)
	{
		this.template = template;
		if ((icon != null) && (template != null))
		{
			Bitmap thumbnail = cache.get(template);

			if (!BitmapUtils2.isBitmapValid(thumbnail))
			{
				if (mode == ItemMode.ONEROW)
				{
					thumbnail = template.loadBubbleImage();
				}
				else if (mode == ItemMode.FULL)
				{
					thumbnail = template.loadThumbnail();
				}

				if (thumbnail != null)
				{
					cache.put(template, thumbnail);
				}
			}
			if (thumbnail == null)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					icon.setBackground(null);
				}
				else
				{
					// noinspection deprecation
					icon.setBackgroundDrawable(null);
				}
			}
			else
			{
				BitmapDrawable background = new BitmapDrawable(getResources(), thumbnail);
				background.setFilterBitmap(true);
				background.setAntiAlias(true);
				background.setDither(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					icon.setBackground(background);
				}
				else
				{
					// noinspection deprecation
					icon.setBackgroundDrawable(background);
				}
			}
		}
	}

	public void setDeleteVisible(boolean visible)
	{
		if (deleteButton != null)
		{
			if (visible)
			{
				deleteButton.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE keeps the button's layout space, so showing or hiding it doesn't shift
				// the icon.
				deleteButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setNewVisible(boolean visible)
	{
		if (newIcon != null)
		{
			if (visible)
			{
				newIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				newIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	public TextBubbleTemplate getTextBubbleTemplate()
	{
		return template;
	}

	public long getTid()
	{
		return tid;
	}

	@Override
	public boolean isChecked()
	{
		return isSelected();
	}

	@Override
	public void setChecked(boolean checked)
	{
		setSelected(checked);
	}

	/**
	 * Does nothing, so only setChecked changes the selected state.
	 */
	@Override
	public void toggle()
	{
	}

	/**
	 * Wraps the listener so it receives this BubbleItem rather than the inner button, letting the
	 * handler read getTid or getTextBubbleTemplate; nothing happens when there is no delete
	 * button.
	 */
	public void setOnDeleteListener(final OnClickListener listener)
	{
		if (deleteButton != null)
		{
			deleteButton.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					listener.onClick(BubbleItem.this);
				}
			});
		}
	}

	public void setTid(long tid)
	{
		this.tid = tid;
	}
}
