/*
 * Draws one font choice, either as a rendered preview image or as a text label, with overlays for
 * a download icon, a progress bar and a delete button. init inflates the layout and caches those
 * children. Callers then pick text or image mode, set the name and image, and drive the download
 * overlays. Selection goes through setChecked, which refuses to select the item while its download
 * icon is showing.
 */
package com.renvivel.ycf.widgetpool.textbubble.submenu;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;

public class FontItem extends FrameLayout implements Checkable
{
	private View downloadIcon;
	private View deleteButton;
	private ImageView thumbnailView;
	private TextView nameView;
	private ProgressBar downloadProgress;
	private String fontName;	
	
	public FontItem(Context context)
	{
		super(context);
		init(context);
	}

	public FontItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup view = (ViewGroup)inflater.inflate(R.layout.text_bubble_font_item, this);
		
		// In the layout editor the children are never looked up and remain null.
		if (isInEditMode()) 
		{
			return;
		}
		
		thumbnailView = (ImageView) view.findViewById(R.id.fontItemThumbnail);
		nameView = (TextView) view.findViewById(R.id.fontItemText);
		downloadIcon = view.findViewById(R.id.fontDownloadIcon);
		downloadProgress = (ProgressBar) view.findViewById(R.id.fontDownloadProgress);
		
		deleteButton = view.findViewById(R.id.fontDeleteBtn);
	}
	
	/**
	 * Both helpers set the same image drawable; setImage chooses between them by platform level.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private void setBackgroundV16Plus(BitmapDrawable drawable)
	{
		if (thumbnailView != null)
		{
			thumbnailView.setImageDrawable(drawable);
		}
	}

	@SuppressWarnings("deprecation")
	private void setBackgroundV16Minus(BitmapDrawable drawable)
	{
		if (thumbnailView != null)
		{
			thumbnailView.setImageDrawable(drawable);			
		}
	}
	
	public void setDeleteVisible(boolean visible)
	{
		if (visible) 
		{
			deleteButton.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE, unlike INVISIBLE, releases the view's layout space.
			deleteButton.setVisibility(View.GONE);
		}		
	}
	
	public void setDownloadIconVisible(boolean visible)
	{
		int vis = visible ? View.VISIBLE : View.GONE;
		if (downloadIcon != null)
		{
			downloadIcon.setVisibility(vis);
		}		
	}
	
	/**
	 * Text mode shows the name and hides the preview; the two views are always set to opposite
	 * states.
	 */
	public void setTextMode(boolean enable)
	{
		if (nameView != null)
		{
			nameView.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
		if (thumbnailView != null)
		{
			thumbnailView.setVisibility(enable ? View.GONE : View.VISIBLE);
		}		
	}		
	
	public void setProgressVisible(boolean visible)
	{
		int vis = visible ? View.VISIBLE : View.GONE;
		downloadProgress.setVisibility(vis);		
	}

	@Override
	public boolean isChecked()
	{
		return false;
	}

	public String getFontName()
	{
		return fontName;
	}

	@Override
	public void setChecked(boolean checked)
	{
		// Checking is ignored while the download icon is visible, but unchecking always goes
		// through, so a selected item can still be cleared.
		if (checked && (downloadIcon != null) && (downloadIcon.getVisibility() == View.VISIBLE)) 
		{
			return;
		}
		
		// we use setChecked to control item select state.
		setSelected(checked);
	}

	@Override
	public void toggle()
	{
	}
	
	public void setFontName(String fontName)
	{
		this.fontName = fontName;
	}

	/**
	 * Builds the drawable with the application-wide resources from Globals rather than with this
	 * view's context.
	 */
	public void setImage(Bitmap icon)
	{
		BitmapDrawable background = new BitmapDrawable(Globals.getInstance().getResources(), icon);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			setBackgroundV16Plus(background);
		}
		else
		{
			setBackgroundV16Minus(background);
		}
	}

	public void setItemText(String text)
	{
		if (nameView != null)
		{
			nameView.setText(text);
		}
	}

	/**
	 * As in the bubble item, the wrapper passes this FontItem to the listener instead of the inner
	 * button.
	 */
	public void setOnCloseListener(final OnClickListener listener)
	{
		deleteButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onClick(FontItem.this);
			}
		});
	}

	public void setProgress(int progress)
	{
		// Values outside 0 to 100 are dropped; the first valid value also reveals the bar if it
		// was hidden.
		if ((progress < 0) || (progress > 100))
		{
			return;
		}
		
		if (downloadProgress.getVisibility() != View.VISIBLE)
		{
			downloadProgress.setVisibility(View.VISIBLE);
		}
		downloadProgress.setProgress(progress);
	}
}
