/*
 * Lists beauty-buzz events vertically, 20 per page, with each row showing only its thumbnail.
 * loadPage blocks on NetworkEvent.listBeautyBuzz and returns null after logging any failure. A tap
 * opens the linked post when the event's metadata carries a post id, and the event screen
 * otherwise.
 */
package com.torletro.beautycircle.controller.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.model.Event;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkEvent;
import com.pf.common.utility.Log;

@SuppressLint("ViewConstructor")
public class PfBeautyBuzzListAdapter extends PfPagingArrayAdapter<Event.BeautyBuzzInfo, PfBeautyBuzzListAdapter.ItemViewHolder> {
    private Activity activity;

    public PfBeautyBuzzListAdapter(Activity activity, ViewGroup owner, int resourceId, PostActionListener listener) {
        super(activity, owner, resourceId, 20, PfBeautyBuzzListAdapter.class.getName(), listener, true);
        // The check runs after super(), so the base constructor has already been given the
        // activity, and a null activity then throws here.
        if (activity == null) {
            throw new NullPointerException("The first parameter cannot be null");
        }
        this.activity = activity;
    }

    @Override
    protected void bindViewHolder(final Event.BeautyBuzzInfo item, int pos, ItemViewHolder holder) {
        if (item == null || holder == null) {
            return;
        }

        // An item without an image URL clears the image view.
        if (holder.thumbnailImage != null) {
            holder.thumbnailImage.setImageURI(item.imgUrl);
        }
    }

    @Override
    protected void onItemClicked(Event.BeautyBuzzInfo item) {
        // The metadata and its postId may both be null, and either case falls through to the event
        // screen.
        Event.Metadata metadata = item.getMetadata();
        if (metadata != null && metadata.postId != null) {
            Intents.openPostDetail(activity, metadata.postId, true, 0, null, null, "Buzz");
        } else {
            Intents.startEventActivity(activity, item, null, false);
        }
    }

    @Override
    protected void onItemBound(Event.BeautyBuzzInfo item) {

    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The default LinearLayoutManager scrolls vertically, unlike the horizontal suggestion
        // strip.
        return new LinearLayoutManager(context);
    }

    @Override
    protected ListResult<Event.BeautyBuzzInfo> loadPage(int offset, int limit, boolean forceRefresh) {
        ListResult<Event.BeautyBuzzInfo> result = null;
        try {
            // get() blocks until the request completes, and any exception from it leaves result
            // null.
            result = NetworkEvent.listBeautyBuzz(offset, limit).get();
        } catch (Exception e) {
            Log.e("PfBeautyBuzzListAdapter", "", e);
        }
        return result;
    }

    static class ItemViewHolder extends SimpleViewHolder {
        ImageView thumbnailImage;

        public ItemViewHolder(View view) {
            super(view);
            // thumbnailImage is null when the layout lacks this id, and bindViewHolder then skips
            // the image.
            thumbnailImage = (ImageView) view.findViewById(R.id.beauty_index_image);
        }
    }
}
