/*
 * Loads a user's looks page by page from the network for a profile tab shown in a staggered grid.
 * The cache key joins the class name, user id, filter key and account token, so each filter or
 * account keeps its own cache. listPostData chains the network request to a task that stores the
 * returned seq as the cursor for the next page, then blocks for the result. Each bound post's
 * circle-it button carries its Post as a tag and hands taps to the host activity.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BaseFbActivity;
import com.torletro.beautycircle.BcTools;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public class UserLookListAdapter extends PfBasePostListAdapter {
    private Long userId = null;
    private String filterKey = null;

    public UserLookListAdapter(Activity activity, ViewGroup view, int gridloffset, Long userId,
                               PostActionListener listener) {
        super(activity, view, gridloffset, null, listener, true);

        this.userId = userId;
        this.pageSource = "profile_look";
        this.tabName = "MeLooks";

        // Builds the first cache key; a null filter is written into the key as the text "null".
        setFilterKey(null);
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
        setCacheKey(UserLookListAdapter.class.getName() + "_" + userId + "_" + this.filterKey + "_" + AccountManager.getAccountToken());
    }

    @Override
    protected void bindPostItem(Post post, int position, PostListViewHolder viewHolder) {
        super.bindPostItem(post, position, viewHolder);

        // The button may be absent from a row layout, hence the null check before tagging it.
        View tryButton = viewHolder.issue_btn_circle_it;
        if (tryButton != null) {
            tryButton.setTag(post);
            tryButton.setOnClickListener(itemClickListener);
        }
    }

    @Override
    protected ListResult<Post> listPostData(int start, int itemCount, boolean reloadAll)
    {
        try {
            // Paging follows nextSeq from the previous response rather than start, so pages must
            // be requested in order.
            PromisedTask<?, ?, ListResult<Post>> taskLoadPostItems = NetworkPost.listUserLooks(userId, filterKey, null, AccountManager.getAccountToken(), nextSeq, itemCount);

            PromisedTask<ListResult<Post>, Void, ListResult<Post>> taskUpdateUi = new PromisedTask<ListResult<Post>, Void, ListResult<Post>>() {
                @Override
                public void onProgress(int progress) {
                    super.onProgress(progress);
                    if (hostActivity instanceof BaseActivity) {
                        ((BaseActivity) hostActivity).updateProgress(progress);
                    }
                }

                @Override
                public ListResult<Post> process(ListResult<Post> l)
                {
                    return storeSeq(l);
                }

                private ListResult<Post> storeSeq(ListResult<Post> l) {
                    // Saves the server cursor before the page is returned, so the next call
                    // continues after this page.
                    nextSeq = l.seq;
                    return l;
                }
            };
            taskLoadPostItems.then(taskUpdateUi);
            // Blocks until both chained tasks finish. Any exception is logged and the method
            // returns null.
            return taskUpdateUi.get();
        } catch (Exception e) {
            Log.e("PfUserLookListAdapter", "", e);
        }
        return null;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(BcTools.getGridColumnCount(), StaggeredGridLayoutManager.VERTICAL);
    }

    /**
     * The cast requires the host activity to be a BaseFbActivity, and the Post comes from the tag
     * set in bindPostItem.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (hostActivity != null)
                ((BaseFbActivity) hostActivity).onCircleItClick(view, (Post) view.getTag());
        }
    };
}
