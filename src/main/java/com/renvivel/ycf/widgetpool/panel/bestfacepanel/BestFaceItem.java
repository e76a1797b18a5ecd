/*
 * A checkable list cell that shows a template thumbnail with a name, a new badge and a close icon.
 * initLayout inflates the item layout and, outside the layout editor, looks up the child views and
 * wires the close icon to hide itself and pass the click to the delete listener. Images can come
 * from a bitmap, a drawable, a path decoded in the background or an ActivityImageLoader, and each
 * setter does nothing when its view was not found. Checking the item sets its selected state.
 */
package com.renvivel.ycf.widgetpool.panel.bestfacepanel;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.ActivityImageLoader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BestFaceItem extends LinearLayout implements Checkable {

    public enum LayoutType{
        MORE_TYPE, PRESET_TYPE, SKU_TYPE;

        /**
         * 0 gives MORE_TYPE, 1 gives PRESET_TYPE, and any other code, such as 2 or -1, gives
         * SKU_TYPE.
         */
        public static LayoutType fromCode(int code) {
            return code==0?LayoutType.MORE_TYPE:(code==1?LayoutType.PRESET_TYPE:LayoutType.SKU_TYPE);
        }
    }
    /**
     * Plain holder that pairs a template with its guid, thumbnail, url, source type and selected
     * flag.
     */
    public static class ItemData {
        public BestFaceDataCenter.BestFaceTemplate data;
        public String guid = "";
        public String thumbnail = "";
        public String url = null;
        public BestFaceDataCenter.SourceType sourceType = null;
        public boolean selected = false;

        public ItemData(BestFaceDataCenter.BestFaceTemplate template, String guid, String thumbnail, String url, BestFaceDataCenter.SourceType sourceType, boolean selected) {
            this.data = template;
            this.guid = guid;
            this.thumbnail  = thumbnail;
            this.url = url;
            this.sourceType = sourceType;
            this.selected = selected;
        }
    }

    private ImageView image;
    private View newIconView;
    private TextView nameView;
    private View closeIconView;
    private OnClickListener deleteListener;

    public BestFaceItem(Context context, LayoutType layoutType) {
        super(context);
        initLayout(context, layoutType);
    }

    /**
     * Items inflated from XML always use the preset layout.
     */
    public BestFaceItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context, LayoutType.PRESET_TYPE);
    }

    public void setImage(Bitmap bitmapImage) {
        if (this.image != null) {
            this.image.setImageBitmap(bitmapImage);
        }
    }

    public void setImage(final String path) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmapImage = null;
                try {
                    if (path.indexOf("assets://") ==0) {
                        InputStream is = new BufferedInputStream(getContext().getAssets().open(path.substring("assets://".length())));
                        bitmapImage = BitmapFactory.decodeStream(is);
                        is.close();
                    }  else {
                        bitmapImage = BitmapFactory.decodeFile(path);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bitmapImage;
            }

            @Override protected void onPostExecute(Bitmap bitmapImage) {
                if (bitmapImage != null) {
                    setImage(bitmapImage);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setImage(Drawable drawable) {
        if (this.image != null) {
            this.image.setImageDrawable(drawable);
        }
    }

    public void setNewIconVisible(boolean visible) {
        if (this.newIconView != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            this.newIconView.setVisibility(visibility);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) private void initLayout(Context context, LayoutType type) {

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.panel_best_face_template_item, this);

        // Only SKU items show the more icon.
        if( type == LayoutType.SKU_TYPE) {
            View view = this.findViewById(R.id.bestFaceItemMoreIcon);
            if( view != null)
                view.setVisibility(View.VISIBLE);
        }

        // In the layout editor the child views are not looked up, so the fields stay null and each
        // setter's null check turns it into a no-op.
        if (!isInEditMode()) {
            this.image = (ImageView) this.findViewById(R.id.bestFaceItemImage);
            this.newIconView = this.findViewById(R.id.bestFaceItemNewIcon);
            this.closeIconView = this.findViewById(R.id.bestFaceItemCloseIcon);
            this.nameView = (TextView) this.findViewById(R.id.bestFaceItemName);

            if (this.closeIconView != null) {
                this.closeIconView.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View view) {
                        // Hides the icon before calling the listener, which receives this item as
                        // the clicked view.
                        BestFaceItem.this.setCloseIconVisible(false);
                        if (BestFaceItem.this.deleteListener != null) {
                            BestFaceItem.this.deleteListener.onClick(BestFaceItem.this);
                        }
                    }
                });
            }
        }
    }

    public void setCloseIconVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        if( this.closeIconView!= null)
            this.closeIconView.setVisibility(visibility);
    }

    public void setNameVisible(boolean visible) {
        if (this.nameView != null) {
            this.nameView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnItemDelete(View.OnClickListener listener) {
        this.deleteListener = listener;
    }

    @Override public void setChecked(boolean checked) {
        // Maps the checked state onto the view's selected state.
        setSelected(checked);
    }

    @Override public boolean isChecked() {
        return false;
    }

    @Override public void toggle() {

    }

    public void loadImage(ActivityImageLoader imageLoader, String thumbnailUrl) {
        if (this.image != null && thumbnailUrl != null) {
            // Clears the old bitmap first so the previous thumbnail is not shown while the loader
            // works. A null url leaves the image as it is.
            this.image.setImageBitmap(null);
            imageLoader.loadImage(thumbnailUrl, this.image);
        }
    }

    public void setName(CharSequence text) {
        if (this.nameView != null) {
            this.nameView.setText(text);
        }
    }

}
