/*
 * Lists the reviews of one product in a vertical list, paging through the cached post request with
 * the querySeq cursor. Binding extends the base post binding: the first bound row fires one
 * "review_show" event, the add-to-article option is hidden, the cover view is shown or hidden by
 * the attachments' default-cover flags, and the description is bound last. resetReviewShown rearms
 * the one-time event.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.controller.clflurry.ProductInfoEvent;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public class PfProductReviewListAdapter extends PfBasePostListAdapter {
    private Long productId = null;
    /**
     * Guards the "review_show" event so it fires once per adapter until resetReviewShown clears
     * it.
     */
    private boolean reviewShown = false;

    public void resetReviewShown() {
        reviewShown = false;
    }

    public PfProductReviewListAdapter(Activity activity, ViewGroup gridView, int postItemLayout, PostActionListener likeListener, boolean autoLoading, long productId) {
        // The cache key uses the user id read at construction time, so a later change of account
        // does not change it.
        super(activity, gridView, postItemLayout, PfProductReviewListAdapter.class.getName() + "_" + AccountManager.getUserId(), likeListener, autoLoading);
        // The product id is kept for every page request made by listPostData.
        this.productId = productId;
    }

    @Override
    protected void bindPostItem(Post post, int position, PostListViewHolder vh) {
        super.bindPostItem(post, position, vh);

        // The flag is set before the event is created, so later rows bound during the same pass do
        // not fire it again.
        if (!reviewShown) {
            reviewShown = true;
            new ProductInfoEvent("review_show");
        }

        //Hide "add to article" button
        View addToArticleBtn = vh.root.findViewById(BeautyCircleResourceIds.issue_bottom_option);
        if(addToArticleBtn != null)
            addToArticleBtn.setVisibility(View.GONE);

        // The cover is only shown when no attachment is marked as the default cover
        boolean isEmpty = true;
        if(post.attachments != null && post.attachments.files != null) {
            for(PostBase.PostAttachmentFile ele : post.attachments.files) {
                // Each level is checked for null before isDefaultCover is compared with 1; a null
                // flag or any value other than 1 leaves the cover visible.
                if(ele != null && ele.getParsedMetadata() != null
                        && ele.getParsedMetadata().isDefaultCover != null
                        && ele.getParsedMetadata().isDefaultCover == 1) {
                    // The loop keeps going after a match, but one matching attachment is enough to
                    // hide the cover.
                    isEmpty = false;
                }
            }
        }

        // Prefers the adjusted cover panel and falls back to the plain cover view when the layout
        // lacks the panel.
        View v = vh.root.findViewById(BeautyCircleResourceIds.post_cover_adjusted_panel);
        if(v == null)
            v = vh.root.findViewById(BeautyCircleResourceIds.post_cover);
        if(v != null)
            v.setVisibility( isEmpty ? View.VISIBLE : View.GONE);

        // Bound after the cover decision, as the last step for the row.
        bindDescription(vh, post);
    }

    @Override
    protected ListResult<Post> listPostData(int offset, int limit, boolean isEmptyView) {
        // Counts everything requested so far, for example offset 20 and limit 10 give 30.
        requestedCount = offset + limit;
        try {
            // The offset is not sent; the server continues from querySeq, which the run step below
            // updates.
            PromisedTask<?, ?, ListResult<Post>> postListTask = Post.loadPostsAndCache(productId, querySeq, limit);
            PromisedTask<ListResult<Post>, Void, ListResult<Post>> task = new PromisedTask<ListResult<Post>, Void, ListResult<Post>>() {
                @Override
                public ListResult<Post> run(ListResult<Post> in) {
                    querySeq = in.seq;
                    return in;
                }

                @Override
                public void onProgress(int percent) {
                    super.onProgress(percent);
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity)activity).updateProgress(percent);
                    }
                }
            };
            postListTask.then(task);

            return task.get();
        } catch (Exception e) {
            Log.e("PfProductReviewListAdapter", "", e);
        }

        return null;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Reviews go in a single-column linear list, unlike the staggered grids of the other post
        // adapters.
        return new LinearLayoutManager(context);
    }
}
