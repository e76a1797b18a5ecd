/*
 * Shows a paged list of weekly-pick entries, each an image with a description, loaded 20 at a time
 * from NetworkEvent.listBeautyBuzz. Binding a row that carries a post id builds a "post_show"
 * analytics event. Tapping such a row opens the post and builds a "post_click" event, while rows
 * without that metadata do nothing on tap.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.clflurry.WeeklyPicks;
import com.torletro.beautycircle.model.Event;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkEvent;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public class PfWeeklyPicksListAdapter extends PfPagingArrayAdapter<Event.BeautyBuzzInfo, PfWeeklyPicksListAdapter.ItemViewHolder> {

    private Activity activity;

    public PfWeeklyPicksListAdapter(
            Activity a, ViewGroup recyclerViewRef, int listLayoutResId, PostActionListener listener) {
        super(a, recyclerViewRef, listLayoutResId, 20, PfWeeklyPicksListAdapter.class.getName(), listener, true);
        // A null activity is rejected because onItemClick needs it to open posts.
        if (a == null) {
            throw new NullPointerException("The first parameter cannot be null");
        }
        activity = a;
    }

    @Override
    protected void bindItem(
            Event.BeautyBuzzInfo item, int position, final PfWeeklyPicksListAdapter.ItemViewHolder holder) {
        if (item == null || holder == null) {
            return;
        }

        if (holder.imageView != null) {
            holder.imageView.setImageURI(item.imgUrl);
        }
        if (holder.countView != null) {
            // The count view is always hidden in this list.
            holder.countView.setVisibility(View.GONE);
        }
        // An empty description leaves the title text as it was.
        if (holder.titleView != null && !TextUtils.isEmpty(item.description)) {
            holder.titleView.setText(item.description);
        }
        Event.Metadata metadata = item.getMetadata();
        if (metadata != null) {
            if (metadata.postId != null) {
                // The event is built on every bind of a row with a post id, so scrolling back to a
                // row records it again.
                new WeeklyPicks("post_show", metadata.postId.toString());
            }
        }
    }

    @Override
    protected void onItemClick(Event.BeautyBuzzInfo item) {
        Event.Metadata metadata = item.getMetadata();
        if (metadata != null) {
            if (metadata.postId != null) {
                // The post opens with the "picks_mainpage" referrer and the post id as text, then
                // a "post_click" event is built.
                Intents.openPostWithReferrer(activity, metadata.postId, true, 0, null, null, "picks_mainpage", metadata.postId.toString());
                new WeeklyPicks("post_click", metadata.postId.toString());
            }
        }
    }

    @Override
    protected void onItemLongClick(Event.BeautyBuzzInfo item) {
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    @Override
    protected ListResult<Event.BeautyBuzzInfo> loadPage(int offset, int pageSize, boolean forceRefresh) {
        ListResult<Event.BeautyBuzzInfo> result = null;
        try {
            PromisedTask t = NetworkEvent.listBeautyBuzz(offset, pageSize);
            // The task output is cast unchecked to the list type; failures are logged and give a
            // null page.
            result = (ListResult<Event.BeautyBuzzInfo>) t.get();
        } catch (Exception ex) {
            Log.e(PfWeeklyPicksListAdapter.class.getSimpleName(), "", ex);
        }
        return result;
    }

    /**
     * Finds the image, count and title views by the horoscope item ids; any may be null, which
     * bindItem checks.
     */
    static class ItemViewHolder extends SimpleViewHolder {
        ImageView imageView;
        TextView countView;
        TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView)itemView.findViewById(BeautyCircleResourceIds.bc_horoscope_item_image);
            countView = (TextView)itemView.findViewById(BeautyCircleResourceIds.bc_horoscope_item_count);
            titleView = (TextView)itemView.findViewById(BeautyCircleResourceIds.bc_horoscope_item_title);
        }
    }
}
