/*
 * Square grid cell for one photo. It inflates the photo layout, finds the image, select icon,
 * optional zoom button and debug panel, and keeps the current PhotoItem. The zoom button looks up
 * the photo's album through the file store and opens a preview in the library fragment.
 */
package com.renvivel.ycf.pages.librarypicker.photopage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.LibraryPickerActivity;
import com.renvivel.ycf.pages.librarypicker.ItemView;
import com.renvivel.ycf.pages.librarypicker.LibraryViewFragment;

@SuppressLint("ViewConstructor")
public class PhotoItemView extends ItemView
{
    protected PhotoItem item;
    protected View selectIcon;
    protected View zoomButton;
    protected TextView debugPanel;
    private Context context;

    OnClickListener zoomClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The context must be a LibraryPickerActivity holding a LibraryViewFragment under
            // fragment_library_view, or this click fails.
            LibraryPickerActivity activity = (LibraryPickerActivity) context;

            LibraryViewFragment libraryViewFragment = (LibraryViewFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_library_view);
            // The album id is derived from the file id, since the item itself carries no album.
            long albumId = DatabaseManager.getFileStore().getAlbumId(item.getFileId());
            long photoId = item.getId();
            libraryViewFragment.showPreview(albumId, photoId);
        }
    };

    public PhotoItemView(Context context, PhotoItem item)
    {
        super(context);
        this.item = item;
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_item_photo, this);
        imageView = (ImageView) view.findViewById(R.id.photoItemImage);
        zoomButton = view.findViewById(R.id.photoItemZoomBtn);
        // The zoom button is optional in the layout; without it, no listener is attached.
        if (zoomButton != null)
        {
            zoomButton.setOnClickListener(zoomClickListener);
        }
        selectIcon = view.findViewById(R.id.photoItemSelectIcon);
        debugPanel = (TextView) view.findViewById(R.id.PhotoDebugPanel);
    }

    /**
     * Clears the inherited state with reset() and then swaps the item. The thumbnail reload is
     * left to the caller.
     */
    public void setItem(PhotoItem item)
    {
        reset();
        this.item = item;
    }

    /**
     * Shows the size only when the layout has the panel. For example, 640 and 480 display as
     * "640x480".
     */
    public void showDebugInfo(long w, long h)
    {
        if (debugPanel != null)
        {
            debugPanel.setVisibility(VISIBLE);
            debugPanel.setText(w + "x" + h);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The height spec is replaced by the exact width, so every cell is as tall as it is wide.
        final int sz = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(sz, sz);
    }

    @Override
    public PhotoItem getItem()
    {
        return item;
    }
}
