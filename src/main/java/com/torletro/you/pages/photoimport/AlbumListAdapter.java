/*
 * Binds each ImageItem album entry to a row inflated from the caller's layout, showing the album
 * name, the item count and a thumbnail that ImageLoader fetches from the item's file path. Rows
 * are recycled through a ViewHolder kept as the view tag, so the child lookups run once per
 * inflated row.
 */
package com.torletro.you.pages.photoimport;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torletro.you.DrawableIds;
import com.torletro.you.ViewIds;

import image.display.loader.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter to show the list of albums
 */
public class AlbumListAdapter extends ArrayAdapter<ImageItem> {
    /**
     * Any of these views may be null when the layout lacks that id, which is why title and count
     * are checked before use.
     */
    private static class ViewHolder {
        TextView titleView;
        ImageView thumbnailView;
        TextView countView;
    }

    private Context context = null;

    private int layoutResId = 0;

    private ArrayList<ImageItem> items = new ArrayList<>();

    private ListView listView;

    private Map<String, Bitmap> bitmapHashMap = new HashMap<>();

    /**
     * context must be an Activity, because getView casts it to get a LayoutInflater.
     */
    public AlbumListAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data, ListView listView) {
        super(context, layoutResourceId, data);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = data;
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("AlbumListAdapter", "[getView] position = " + position);

        ViewHolder holder = null;

        // A null convertView means no recycled row exists, so one is inflated with attachToRoot
        // false, leaving the ListView to attach it; otherwise the holder saved in the tag is
        // reused.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();

            holder.titleView = convertView.findViewById(ViewIds.txt_name);
            holder.thumbnailView = convertView.findViewById(ViewIds.img_photo);
            holder.countView = convertView.findViewById(ViewIds.img_count);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageItem imageItem = items.get(position);

        ImageLoader.loadImage(context, holder.thumbnailView, imageItem.getFilePath(), DrawableIds.doc_thumbnail_default, 384);
        if (holder.titleView != null) {
            holder.titleView.setText(imageItem.getName());
        }
        if (holder.countView != null) {
            // Concatenation turns the count into text, e.g. 12 becomes "12", so setText gets a
            // CharSequence rather than a number the int overload would read as a resource id.
            String imgTotal = "" + imageItem.getCount();
            holder.countView.setText(imgTotal);
        }

        return convertView;
    }

}
