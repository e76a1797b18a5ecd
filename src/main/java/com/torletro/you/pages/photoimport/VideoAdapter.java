/*
 * Binds VideoItem entries to recycled rows showing display name, count and thumbnail. A thumbnail
 * comes from VideoImportActivity's static cache when present; otherwise the row shows the default
 * drawable while VideoImportActivity.loadThumbnail fetches the bitmap through this adapter's
 * VideoMediaLoader. The holder's video field ties each asynchronous result to the row it was
 * requested for, so it is applied only if the row still shows that video.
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
import android.widget.TextView;

import com.torletro.you.DrawableIds;
import com.torletro.you.ViewIds;
import com.google.common.base.Optional;
import com.pf.common.rx.SingleObservers;

import java.util.ArrayList;

/**
 * Adapter to show the list of albums
 */
public class VideoAdapter extends ArrayAdapter<VideoItem> {

    /**
     * video records the item the row currently shows; getView overwrites it on every bind so late
     * thumbnail callbacks can detect a recycled row.
     */
    private static class ViewHolder {
        TextView titleView;
        ImageView thumbnailView;
        TextView countView;
        VideoItem video;
    }

    private final Context context;
    private final int layoutResId;
    private final ArrayList<VideoItem> items;
    /**
     * One loader per adapter is reused for every thumbnail request.
     */
    private final VideoMediaLoader loader;

    VideoAdapter(Context context, int layoutResourceId, ArrayList<VideoItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = data;
        this.loader = new VideoMediaLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("AlbumListAdapter", "[getView] position = " + position);

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(this.layoutResId, parent, false);
            holder = new ViewHolder();

            holder.titleView = convertView.findViewById(ViewIds.txt_name);
            holder.thumbnailView = convertView.findViewById(ViewIds.img_photo);
            holder.countView = convertView.findViewById(ViewIds.img_count);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final VideoItem videoItem = this.items.get(position);
        // Set before any load starts, so a callback from an earlier bind of this recycled view
        // sees a different item and is ignored.
        holder.video = videoItem;

        if (holder.titleView != null) {
            holder.titleView.setText(videoItem.getDisplayName());
        }
        if (holder.countView != null) {
            String imgTotal = "" + videoItem.getCount();
            holder.countView.setText(imgTotal);
        }

        Bitmap cachedThumbnail = VideoImportActivity.getCachedThumbnail(videoItem);
        if (cachedThumbnail != null) {
            holder.thumbnailView.setImageBitmap(cachedThumbnail);
        } else {
            // Reset to the placeholder first so a recycled row does not keep showing the previous
            // video's thumbnail while the new one loads.
            holder.thumbnailView.setImageResource(DrawableIds.doc_thumbnail_default);

            final ViewHolder holderRef = holder;
            VideoImportActivity.loadThumbnail(this.loader, videoItem)
                    .subscribe(SingleObservers.singleObserver(new io.reactivex.functions.Consumer<Optional<Bitmap>>() {
                        @Override
                        public void accept(Optional<Bitmap> thumbnail) {
                            // Reference comparison: if the row was rebound, e.g. scrolled from
                            // video A to video B before A's bitmap arrived, A's bitmap is dropped;
                            // an absent result leaves the placeholder.
                            if (thumbnail.isPresent() && holderRef.video == videoItem) {
                                holderRef.thumbnailView.setImageBitmap(thumbnail.get());
                            }
                        }
                    }));
        }

        return convertView;
    }

}
