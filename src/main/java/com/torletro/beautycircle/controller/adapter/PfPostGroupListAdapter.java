/*
 * Pages the posts of one group into a staggered grid with columns from BcTools. setGroupId must
 * run before loading: it stores the id and builds the cache key from it and the current user id.
 * listPostData requests a page by offset and limit, chains a pass-through task onto the request
 * and waits for its result, returning null when anything fails.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torletro.beautycircle.BcTools;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.LiveReminderService;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public class PfPostGroupListAdapter extends PfBasePostListAdapter {
    /**
     * Stays null until setGroupId is called; listPostData sends whatever value it holds.
     */
    private Long groupId = null;

    public PfPostGroupListAdapter(Activity activity, ViewGroup gridView, int postItemLayout, PostActionListener likeListener) {
        super(activity, gridView, postItemLayout, null, likeListener, true);
    }

    public void setGroupId(long id) {
        this.groupId = id;
        // For group 42 and user 7 the key ends in "_42_7"; a null user id appears as the text
        // "null".
        this.setCacheKey(PfPostGroupListAdapter.class.getName() + "_" + this.groupId + "_" + AccountManager.getUserId());
    }

    @Override
    protected ListResult<Post> listPostData(int offset, int limit, boolean isEmptyView) {
        try {
            Long myUserId = AccountManager.getUserId();
            // A signed-out user, whose id is null, is sent as -1L; paging here uses offset, not
            // querySeq.
            PromisedTask<?, ?, ListResult<Post>> postListTask = LiveReminderService.listGroupPosts(groupId, myUserId != null ? myUserId : -1L, offset, limit);
            PromisedTask<ListResult<Post>, Void, ListResult<Post>> task = new PromisedTask<ListResult<Post>, Void, ListResult<Post>>() {
                @Override
                public ListResult<Post> run(ListResult<Post> input) {
                    // passResult passes the response through unchanged (PromisedTask.onResult is the void result hook).
                    return passResult(input);
                }

                // Returns its input as is; the page reaches the caller untouched.
                public ListResult<Post> passResult(ListResult<Post> in) {
                    return in;
                }
            };
            postListTask.then(task);
            return task.get();
        } catch (Exception e) {
            // Logs with an empty message and reports failure as a null page.
            Log.e("PfPostGroupListAdapter", "", e);
            return null;
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(BcTools.getGridColumnCount(), 1);
    }
}
