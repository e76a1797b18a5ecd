/*
 * Shows a horizontal strip of recent photo thumbnails from the device's MediaStore.
 * loadGalleryThumbnails cancels any earlier load, then queries images newest first on a background
 * PromisedTask and collects up to ten micro thumbnails. In the done callback it either calls
 * onSkip, or calls onPrepared with the total image count, makes the view visible, sizes the item
 * list to the thumbnails and binds each one with the shared click listener. Set the listeners
 * before loading, because the callback reads them only when it runs.
 */
package com.renvivel.ycf.widgetpool.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.ImageColumns;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.util.ArrayList;

public class GalleryHorizontalViewer extends HorizontalScrollView {

    private OnPrepareListener prepareListener;
    private LinearLayout imageContainer;
    private OnClickListener imageClickListener;
    private PromisedTask<Void, Void, ArrayList<Bitmap>> loadTask;
    /**
     * Total rows from the last query; written by the background task and passed to onPrepared.
     */
    private int galleryCount;

    public GalleryHorizontalViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        View main = inflater.inflate(R.layout.view_gallery_container, this);
        imageContainer = (LinearLayout) main.findViewById(R.id.image_container);
    }

    public void loadGalleryThumbnails() {
        if (isInEditMode())
            return;
        // Cancels the earlier task so that a repeated call starts from a fresh task rather than
        // stacking loads.
        if (null != loadTask) {
            loadTask.cancel(true);
            loadTask = (null);
        }

        loadTask = new PromisedTask<Void, Void, ArrayList<Bitmap>>() {
            @Override
            protected ArrayList<Bitmap> run(Void aVoid) {
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                final ContentResolver contentResolver = Globals.getInstance().getContentResolver();
                final String[] projection = new String[]{MediaStore
                        .Images.ImageColumns._ID, ImageColumns.getBucketNameColumn(), MediaStore.Images
                        .Media._ID, MediaStore.Images.Media.DATA};
                Cursor cursor = contentResolver.query(MediaStore.Images.Media
                        .EXTERNAL_CONTENT_URI, projection, null, null, MediaStore
                        .Images.ImageColumns.DATE_ADDED + " DESC");
                if (cursor != null) {
                    galleryCount = cursor.getCount();
                    // With fewer than five images in the store, no thumbnails are fetched and an
                    // empty list is returned, which the done callback turns into onSkip.
                    if (cursor.getCount() >= 5) {
                        while (cursor.moveToNext()) {
                            try {
                                String fileName = cursor.getString(cursor.getColumnIndex
                                        (MediaStore.Images.Media.DATA));
                                File picture = new File(fileName);
                                // Rows whose path has no parent directory are skipped. A null path
                                // makes new File throw, and the catch below skips that row as
                                // well.
                                if (null == picture.getParent()) {
                                    continue;
                                }
                                long _id = cursor.getLong(cursor.getColumnIndex
                                        (MediaStore.Images.Media._ID));
                                Bitmap img = MediaStore.Images.Thumbnails.getThumbnail
                                        (Globals.getInstance().getContentResolver(), _id, MediaStore
                                                .Images.Thumbnails
                                                .MICRO_KIND, null);

                                bitmaps.add(img);
                                // Caps the list at ten thumbnails, which bounds how many item
                                // views the strip holds.
                                if (bitmaps.size() == 10) {
                                    break;
                                }
                            } catch (Exception e) {
                                continue;
                            }
                        }
                    }
                    cursor.close();
                }
                return bitmaps;
            }
        };

        loadTask.execute(null);
        loadTask.done(new PromisedTask.TaskCallback<ArrayList<Bitmap>>() {
            @Override
            protected void onDone(ArrayList<Bitmap> bitmaps) {
                if (null == imageContainer) {
                    return;
                }
                // The strip needs more than five thumbnails; combined with the five-row minimum
                // above, that means six to ten are shown. Example: seven images in the store with
                // two unreadable rows leaves five thumbnails, so onSkip is called and the view's
                // visibility is left as it was.
                if (null == bitmaps || bitmaps.size() <= 5) {
                    if (null != prepareListener) {
                        prepareListener.onSkip();
                    }
                    Log.v("BC_LOG", "Query result is less than 3 and don't show Gallery view");
                    return;
                }
                if (null != prepareListener) {
                    prepareListener.onPrepared(galleryCount);
                }
                GalleryHorizontalViewer.this.setVisibility(VISIBLE);
                // Reuses existing item views. With 8 thumbnails and 6 children, diff is 2 and two
                // items are inflated; a negative diff removes that many children so the count
                // matches the thumbnails.
                int diff = bitmaps.size() - imageContainer.getChildCount();
                if (diff > 0) {
                    for (int i = 0; i < diff; i++) {
                        LayoutInflater inflater = (LayoutInflater) imageContainer.getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View root = inflater.inflate(R.layout.view_item_gallery_image, imageContainer, false);
                        imageContainer.addView(root);
                    }
                } else if (diff < 0) {
                    imageContainer.removeViews(bitmaps.size() + diff, Math
                            .abs(diff));
                }

                // Every child index below bitmaps.size() now exists, so each item gets its
                // thumbnail and the shared click listener.
                for (int i = 0; i < bitmaps.size(); i++) {
                    View v = imageContainer.getChildAt(i);
                    ImageView display_image = (ImageView) v.findViewById(R.id.display_image);
                    display_image.setImageBitmap(bitmaps.get(i));
                    display_image.setOnClickListener(imageClickListener);
                }
            }
        });
    }

    /**
     * onPrepared receives the total number of images from the query, not the number of thumbnails
     * shown.
     */
    public interface OnPrepareListener {
        void onPrepared(int galleryNum);

        void onSkip();
    }

    public void setOnImageClickListener(OnClickListener listener) {
        imageClickListener = listener;
    }

    public void setOnPrepareListener(OnPrepareListener listener) {
        prepareListener = listener;
    }
}
