/*
 * Shows a grid of ImageItem photos where each cell has a checkbox, a border and a thumbnail, and
 * clicking the checkbox toggles that photo's selection. Before selecting, the click handler reads
 * only the image's bounds; if it cannot, it shows an error and resets the checkbox. Otherwise it
 * updates the selected count kept statically on PhotoImportActivity, the item's flag and the
 * visible cell's border, then notifies the SelectionListener. setItemChecked and highlightItem
 * touch only rows that are on screen, while getView restores checkbox and border from each item's
 * flag whenever a row is bound.
 */
package com.torletro.you.pages.photoimport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.torletro.you.DrawableIds;
import com.torletro.you.StringIds2;
import com.torletro.you.ViewIds;
import com.torletro.you.dialog.DialogFactory;
import com.torletro.you.utility.AppUtils;
import com.pf.common.AppContext;
import com.pf.common.utility.UriUtils;

import image.display.loader.util.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PhotoGridAdapter extends ArrayAdapter<ImageItem> {
    private Context context = null;
    private GridView gridView = null;
    private int layoutResId = 0;
    private ArrayList<ImageItem> items = null;
    /**
     * When true, a click that would add a selection is refused once PhotoImportActivity already
     * counts at least one selected item.
     */
    private boolean limitSelection = false;

    private PhotoGridFragment.SelectionListener selectionListener;

    public PhotoGridAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> items, GridView gv) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.items = items;
        this.gridView = gv;
    }

    static private class PhotoViewHolder {
        CheckBox checkBox;
        ImageView image;
        View border;
    }

    public void setSelectionListener(PhotoGridFragment.SelectionListener listener) {
        selectionListener = listener;
    }

    public void setLimitSelection(boolean limit) {
        limitSelection = limit;
    }

    /**
     * The listener reads items.get(pos) at click time, and it uses the checkbox tag to find the
     * on-screen row; getView sets both to the same position.
     */
    private View.OnClickListener createClickListener(final int pos) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = items.get(pos).getFilePath();
                BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
                // Decoding bounds only fills outWidth and outHeight without allocating pixels, so
                // this check is cheap even for large photos.
                bmpOpts.inJustDecodeBounds = true;
                try {
                    // Paths that need the content resolver are turned into a content Uri and read
                    // as a stream, which is closed in the finally block even if decoding throws;
                    // other paths are decoded straight from the file.
                    if (AppContext.needsContentResolver(path)) {
                        Uri localUri = Uri.fromFile(new File(path));
                        InputStream inputStream = AppContext.get().getContentResolver().openInputStream(UriUtils.toContentUri(localUri));
                        try {
                            BitmapFactory.decodeStream(inputStream, null, bmpOpts);
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    }else {
                        BitmapFactory.decodeFile(path, bmpOpts);
                    }
                } catch (OutOfMemoryError | FileNotFoundException e) {
                    e.printStackTrace();
                    showLoadError();
                    setItemChecked((Integer)view.getTag(), items.get(pos).isSelected());
                    return;
                }

                int width = bmpOpts.outWidth;
                int height = bmpOpts.outHeight;
                // A failed decode leaves the dimensions below 1, so an unreadable file is rejected
                // here and its checkbox is forced off; the item's selection flag is not changed.
                if(width < 1 || height < 1) {
                    showLoadError();
                    setItemChecked((Integer)view.getTag(), false);
                    return;
                }

                boolean prevSelected = items.get(pos).isSelected();
                // Example: with the limit on and one photo already selected, clicking a second,
                // unselected photo unchecks it and shows the dialog, while clicking the selected
                // photo falls through to the else branch and deselects it.
                if (limitSelection && PhotoImportActivity.getSelectedCount() >= 1 && !prevSelected) {
                    ((CheckBox) view).setChecked(false);

                    AlertDialog.Builder builder = DialogFactory.createBuilder(context);
                    builder.setMessage("cannot reply with multiple photos at once.");
                    builder.setPositiveButton(context.getString(StringIds2.u_ok),
                                            new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // only dismisses the dialog
                                    }
                                }
                    );
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // The count is adjusted first, then the item flag, which setItemSelected and
                    // setSelected both write, then the border, and the listener is called last, so
                    // it sees state that is already updated.
                    boolean selected = !prevSelected;
                    updateSelectedCount(selected);
                    setItemSelected((Integer)view.getTag(), selected);
                    highlightItem((Integer)view.getTag(), selected);
                    items.get(pos).setSelected(selected);
                    if (selected) {
                        // selectionListener is called without a null check, so
                        // setSelectionListener has to run before any selection can be toggled.
                        selectionListener.onSelected(items.get(pos));
                    } else {
                        selectionListener.onDeselected(items.get(pos));
                    }
                }
            }
        };
        return clickListener;
    }

    private void showLoadError() {
        // The message needs an Activity, so with any other context the error is not shown.
        if (context instanceof Activity) {
            String msg = context.getString(StringIds2.u_error_load_photo_fail);
            AppUtils.showMessage((Activity) context, msg);
        }
    }

    /**
     * Adds or removes one from the shared static count; for example, a count of 2 becomes 1 when a
     * photo is deselected.
     */
    private void updateSelectedCount(boolean selected) {
        int total = PhotoImportActivity.getSelectedCount();
        if (selected) {
            total += 1;
        } else {
            total -= 1;
        }

        PhotoImportActivity.setSelectedCount(total);
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        View itemView;
        PhotoViewHolder holder;

        // A new row is inflated once and its child views are cached in a holder stored as the
        // row's tag, so recycled rows skip findViewById. The context must be an Activity because
        // of the cast.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            itemView = inflater.inflate(layoutResId, parent, false);
            holder = new PhotoViewHolder();
            holder.checkBox = (CheckBox)itemView.findViewById(ViewIds.itemCheckBox);
            holder.image = (ImageView)itemView.findViewById(ViewIds.image);
            holder.border = itemView.findViewById(ViewIds.imageBorder);
            itemView.setTag(holder);
        } else {
            itemView = row;
            holder = (PhotoViewHolder)itemView.getTag();
        }

        final ImageItem item = items.get(position);
        if (holder.checkBox != null) {
            // A recycled checkbox gets a new tag and a new listener on each bind, so clicks always
            // act on the position the row currently shows.
            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(item.isSelected());
            holder.checkBox.setOnClickListener(createClickListener(position));
        }

        if (holder.border != null) {
            if (item.isSelected()) {
                // Blue marks a selected item and light grey an unselected one; highlightItem uses
                // the same two colors.
                holder.border.setBackgroundColor(Color.argb(255, 0, 150, 225));
            } else {
                holder.border.setBackgroundColor(Color.argb(255, 225, 225, 225));
            }
        }

        // The default thumbnail drawable is passed to ImageLoader along with the image source.
        ImageLoader.loadImage(context, holder.image, item.getImageSource(), DrawableIds.doc_thumbnail_default, 384);
        return itemView;
    }

    /**
     * Child i of the grid shows adapter position firstPos + i; for example, with the first visible
     * position at 20, position 23 is child 3. A position that is off screen matches no child and
     * nothing changes.
     */
    public void setItemChecked(int position, boolean bChecked) {
        int count = gridView.getChildCount();
        int firstPos = gridView.getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            if (i+firstPos == position) {
                View v = gridView.getChildAt(i);
                PhotoViewHolder vh = (PhotoViewHolder)v.getTag();
                if (vh.checkBox != null) {
                    vh.checkBox.setChecked(bChecked);
                }
            }
        }
    }

    public void setItemSelected(int position, boolean bSelected) {
        // Positions at or beyond the end of the list are ignored.
        if (items.size() > 0 && position < items.size()) {
            items.get(position).setSelected(bSelected);
        }
    }

    /**
     * Uses the same visible-child mapping as setItemChecked; an off-screen row gets the right
     * color from getView when it is next bound.
     */
    public void highlightItem(int position, boolean bHighlighted) {
        int count = gridView.getChildCount();
        int firstPos = gridView.getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            if (i+firstPos == position) {
                View v = gridView.getChildAt(i);
                PhotoViewHolder vh = (PhotoViewHolder)v.getTag();
                if (vh.border != null) {
                    if (bHighlighted) {
                        vh.border.setBackgroundColor(Color.argb(255, 0, 150, 225));
                    } else {
                        vh.border.setBackgroundColor(Color.argb(255, 225, 225, 225));
                    }
                }
            }
        }
    }

}
