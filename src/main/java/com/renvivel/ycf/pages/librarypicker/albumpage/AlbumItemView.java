/*
 * Row view for one album. It inflates the album layout, binds the image, name, count and divider
 * views, and writes the name and a capped photo count from its current AlbumItem.
 */
package com.renvivel.ycf.pages.librarypicker.albumpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivel.ycf.R;
import com.renvivel.ycf.pages.librarypicker.ItemView;

@SuppressLint("ViewConstructor")
public class AlbumItemView extends ItemView
{
    protected AlbumItem item;
    protected final TextView displayNameView;
    protected final TextView photoCountView;
    private View dividerView;

    public AlbumItemView(Context context, AlbumItem item)
    {
        super(context);
        this.item = item;

        LayoutInflater inflater = (LayoutInflater) viewContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view itself, so the children found below belong to this
        // row.
        View view = inflater.inflate(R.layout.view_item_album, this);
        imageView = (ImageView) view.findViewById(R.id.albumItemImage);
        displayNameView = (TextView) view.findViewById(R.id.albumDisplayName);
        photoCountView = (TextView) view.findViewById(R.id.albumDisplayPhotoCount);
        dividerView = view.findViewById(R.id.itemDivider);
        updateText();
    }

    private void updateText()
    {
        String displayName = item.getDisplayName();
        int photoCount = item.getPhotoCount();
        StringBuilder sb = new StringBuilder();
        // Counts above 65536 are capped. For example, 70000 shows as "65536+", while exactly 65536
        // prints unchanged.
        if (photoCount > 0x10000)
        {
            sb.append(0x10000);
            sb.append("+");
        }
        else
        {
            sb.append(photoCount);
        }

        String photoCountText = sb.toString();
        displayNameView.setText(displayName);
        photoCountView.setText(photoCountText);
    }

    /**
     * Clears the inherited view state with reset() before swapping the item, then refreshes the
     * text. The thumbnail reload is left to the caller, as AlbumAdapter.updateView does.
     */
    public void setItem(AlbumItem item)
    {
        reset();
        this.item = item;
        updateText();
    }

    public void setDividerVisibility(int visibility)
    {
        dividerView.setVisibility(visibility);
    }

    @Override
    public AlbumItem getItem()
    {
        return item;
    }
}
