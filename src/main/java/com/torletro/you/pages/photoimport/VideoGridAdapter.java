/*
 * Shows a grid of VideoItem cells with a duration label, a cover over videos longer than ten
 * minutes, and a thumbnail. A thumbnail cached by VideoImportActivity is shown at once; otherwise
 * a placeholder is shown while VideoImportActivity.loadThumbnail loads it with the adapter's
 * VideoMediaLoader. Each holder records the item it is bound to, so a load that finishes after the
 * row has been recycled is dropped.
 */
package com.torletro.you.pages.photoimport;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.you.DrawableIds;
import com.torletro.you.ViewIds;
import com.torletro.you.utility.AppUtils;
import com.google.common.base.Optional;
import com.pf.common.rx.SingleObservers;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoGridAdapter extends ArrayAdapter<VideoItem> {
    private static class VideoViewHolder {
        ImageView thumbnail;
        TextView durationText;
        View coverView;
        View border;
        // item currently bound to this view
        VideoItem item;
    }

        /**
         * Ten minutes is 600000 ms, the same limit that VideoGridFragment checks before opening a
         * video.
         */
        private static final long LONG_VIDEO_MS = TimeUnit.MINUTES.toMillis(10);

        private final Context context;
        private final int layoutResId;
        private final List<VideoItem> videos;
        private final VideoMediaLoader thumbnailLoader;

        VideoGridAdapter(Context context, int layoutResId, List<VideoItem> videos) {
            super(context, layoutResId, videos);
            this.context = context;
            this.layoutResId = layoutResId;
            this.videos = videos;
            // One loader is created per adapter, and every thumbnail request this adapter makes
            // goes through it.
            this.thumbnailLoader = new VideoMediaLoader(context);
        }

        private static void bindDuration(TextView durationText, VideoItem item) {
            final String duration = AppUtils.formatTime(item.getDuration());
            durationText.setText(duration);
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            View itemView;
            VideoViewHolder holder;

            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                itemView = inflater.inflate(layoutResId, parent, false);
                holder = new VideoViewHolder();
                holder.thumbnail = (ImageView) itemView.findViewById(ViewIds.image);
                holder.border = itemView.findViewById(ViewIds.imageBorder);
                holder.durationText = (TextView) itemView.findViewById(ViewIds.video_duration);
                holder.coverView = itemView.findViewById(ViewIds.whiteCover);
                itemView.setTag(holder);
            } else {
                itemView = row;
                holder = (VideoViewHolder) itemView.getTag();
            }

            // The border is always reset to grey, because video cells have no selected state.
            if (holder.border != null) {
                holder.border.setBackgroundColor(Color.argb(255, 225, 225, 225));
            }

            final VideoItem item = videos.get(position);
            // The async callback compares this field with the item it was started for, by
            // identity, to detect that the row was recycled.
            holder.item = item;
            bindDuration(holder.durationText, item);
            // The comparison is strict: a video of exactly 10 minutes, which is 600000 ms, shows
            // no cover, while one of 600001 ms does.
            holder.coverView.setVisibility(item.getDuration() > LONG_VIDEO_MS ? View.VISIBLE : View.GONE);
            final Bitmap bmp = VideoImportActivity.getCachedThumbnail(item);
            if (bmp != null) {
                holder.thumbnail.setImageBitmap(bmp);
            } else {
                holder.thumbnail.setImageResource(DrawableIds.doc_thumbnail_default);
                // If the load returns an empty Optional, or the row has moved on to another item,
                // the placeholder or the newer item's image stays.
                final VideoViewHolder boundHolder = holder;
                VideoImportActivity.loadThumbnail(thumbnailLoader, item).subscribe(SingleObservers.singleObserver(new Consumer<Optional<Bitmap>>() {
                    @Override
                    public void accept(Optional<Bitmap> valueOpt) {
                        if (valueOpt.isPresent()) {
                            // skip if the view was recycled for another item meanwhile
                            if (boundHolder.item == item) {
                                boundHolder.thumbnail.setImageBitmap(valueOpt.get());
                            }
                        }
                    }
                }));
            }
            return itemView;
        }
}
