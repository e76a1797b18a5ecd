package com.renvivel.ycf.pages.librarypicker;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Base of the picker's item views (photo cell, album row, picked photo). Each subclass inflates its
 * layout into this view and sets imageView, where the item's thumbnail is shown.
 */
public abstract class ItemView extends FrameLayout
{
    protected final Context viewContext;
    protected ImageView imageView;

    protected ItemView(Context context)
    {
        super(context);
        viewContext = context;
    }

    public ImageView getImageView()
    {
        return imageView;
    }

    public abstract LibraryItem getItem();

    /**
     * Drops what the view shows for its current item, before another item is bound to it: the
     * thumbnail goes and the item is back to Init, so a load for it starts again.
     */
    public void reset()
    {
        final LibraryItem item = getItem();
        if (item != null)
        {
            item.setState(ItemState.Init);
        }
        if (imageView != null)
        {
            imageView.setImageDrawable(null);
        }
    }
}
