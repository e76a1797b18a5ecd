/*
 * Square thumbnail view for one picked item, with a close badge whose click handling is supplied
 * by the owner.
 */
package com.renvivel.ycf.pages.librarypicker.picked;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.renvivel.ycf.R;
import com.renvivel.ycf.pages.librarypicker.ItemView;

@SuppressLint("ViewConstructor")
public class PickedItemView extends ItemView
{
	protected final ImageView closeButton;
	final PickedItem item;
	
	public PickedItemView(final Context context, final PickedItem item)
	{
		super(context);
		
		this.item = item;
		
		LayoutInflater inflater = (LayoutInflater) viewContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_item_picked, this);
		imageView = (ImageView) view.findViewById(R.id.pickedItemImage);
        closeButton = (ImageView) view.findViewById(R.id.picked_badge_close);
	}

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
        // The width is replaced by the exact height, so the view is square and sized by its
        // height, the reverse of the photo grid cells.
        final int sz = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(sz, sz);
	}

    /**
     * Attaches the listener to the close badge; the caller decides what closing does.
     */
    public void setOnCloseListener(View.OnClickListener listener)
	{
		closeButton.setOnClickListener(listener);
	}
	
	@Override
	public PickedItem getItem()
	{
		return item;
	}
}
