/*
 * Lists horoscope looks as rows of image, reaction counts and title, pages them in with a blocking
 * network call, and opens the matching post when a row is tapped. The paging base class reaches
 * this code through the overrides fetchHoroscopePage, bindItem and onItemClick.
 */
package com.torletro.beautycircle.controller.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.model.Horoscope;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.DateCountFormatter;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.SafeValues;

@SuppressLint("ViewConstructor")
public class PfHoroscopeLooksListAdapter
        extends PfPagingArrayAdapter<Horoscope, PfHoroscopeLooksListAdapter.ItemViewHolder> {
    /**
     * Looks up the three row views once; bindItem null-checks each, so a layout missing one still
     * binds.
     */
    static class ItemViewHolder extends SimpleViewHolder {
        ImageView posterImage;
        TextView countView;
        TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            posterImage = itemView.findViewById(R.id.bc_horoscope_item_image);
            countView = itemView.findViewById(R.id.bc_horoscope_item_count);
            titleView = itemView.findViewById(R.id.bc_horoscope_item_title);
        }
    }

    private Activity activity;

    public PfHoroscopeLooksListAdapter(Activity activity, ViewGroup parent, int gridColumnCount, PostActionListener listener) {
        // The key passed here is the class name alone, with no user id in it.
        super(activity, parent, gridColumnCount, 20, PfHoroscopeLooksListAdapter.class.getName(), listener, true);
        this.activity = activity;
    }

    @Override
    protected void onBeforeItemClick(Horoscope item) {

    }

    @Override
    protected void bindItem(Horoscope item, int position, ItemViewHolder holder) {
        if (item != null && holder != null) {
            // An item without an image clears the image view. The title is set only when the item has one.
            if (holder.posterImage != null) {
                holder.posterImage.setImageURI(item.imageUrl);
            }
            if (holder.countView != null) {
                // The count text covers likes, comments, circle-ins, look downloads and video
                // views, with zeros in the two slots filled as constants; the row hides the count
                // view when setCountText reports nothing to show.
                boolean hasCountText = DateCountFormatter.setCountText(holder.countView, SafeValues.longValue(item.likeCount), SafeValues.longValue(item.commentCount), SafeValues.longValue(item.circleInCount), SafeValues.longValue(item.lookDownloadCount),
                        0, 0L, SafeValues.longValue(item.videoViewCount));
                holder.countView.setVisibility(hasCountText ? View.VISIBLE : View.GONE);
            }
            if (holder.titleView != null && item.title != null) {
                holder.titleView.setText(item.title);
            }
        }
    }

    @Override
    protected void onItemClick(Horoscope item) {
        // A look without a post id does nothing on tap; otherwise the post detail opens tagged
        // with Horoscope_Looks as its source.
        Long postId = item.postId;
        if (postId != null) {
            Intents.openPostDetail(activity, postId, true, 0, null, null, "Horoscope_Looks");
        }
    }

    @Override
    protected ListResult<Horoscope> fetchHoroscopePage(int startIndex, int limit, boolean refresh) {

        ListResult<Horoscope> horoscopeListResult = null;
        try {
            // Pages by startIndex and limit with a null first argument; get blocks until the
            // result task built for this activity finishes.
            PromisedTask task = NetworkPost.listHoroscopeLooks(null, startIndex, limit);
            PromisedTask resultTask = createResultTask(activity);
            task.then(resultTask);
            horoscopeListResult = (ListResult<Horoscope>) resultTask.get();
        } catch (Exception e) {
            // A failed fetch is logged and returns null instead of a page.
            Log.e("PfHoroscopeLooksListAdapter", "", e);
        }

        return horoscopeListResult;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }
}
