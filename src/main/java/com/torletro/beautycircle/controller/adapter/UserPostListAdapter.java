/*
 * Loads posts for one or more users page by page for a profile tab shown in a staggered grid. The
 * cache key encodes the user ids and the account token, and setUserIds recomputes it whenever the
 * ids change. listPostData chains a fetch-and-cache request to a task that advances the nextSeq
 * cursor, stores "null" once the server returns no seq, and stops paging when it sees that value.
 * Circle-it buttons carry their Post and send taps to the host activity.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BaseFbActivity;
import com.torletro.beautycircle.BcTools;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.GroupResult;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public class UserPostListAdapter extends PfBasePostListAdapter {
    protected Long[] userIds = null;
    /**
     * The position just past the last requested page; for example, start 20 and itemCount 10 give
     * 30.
     */
    private long offset;
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (hostActivity != null)
                ((BaseFbActivity) hostActivity).onCircleItClick(view, (Post) view.getTag());
        }
    };

    public long getOffset() {
        return offset;
    }

    public UserPostListAdapter(Activity activity, ViewGroup view, int gridloffset, Long[] userIds,
                               PostActionListener listener) {
        super(activity, view, gridloffset, null, listener, true);
        offset = 0;
        this.pageSource = "profile_posts";
        setUserIds(userIds);
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setUserIds(Long[] userIds) {
        this.userIds = userIds;
        // Ids {1, 2} give a key ending in "_[1/2]_" followed by the token; null ids give "_[]".
        setCacheKey(UserPostListAdapter.class.getName()+"_["+(userIds != null ? TextUtils.join("/", userIds) : "")+"]"+"_"+AccountManager.getAccountToken());
    }

    @Override
    public void bindPostItem(Post post, int position, PostListViewHolder viewHolder) {
        super.bindPostItem(post, position, viewHolder);

        View tryButton = viewHolder.issue_btn_circle_it;
        if (tryButton != null) {
            tryButton.setTag(post);
            tryButton.setOnClickListener(itemClickListener);
        }
    }

    @Override
    protected ListResult<Post> listPostData(int start, int itemCount, boolean reloadAll) {
        try {
            // a "null" sequence means there are no more pages
            if("null".equals(nextSeq))
                return null;
            // Computed in long so that start + itemCount cannot overflow int.
            offset = (long) start + itemCount;
            // Captures the array reference so that process can tell whether setUserIds replaced it
            // while the request was running.
            final Long[] askedIds = userIds;

            // reloadAll is passed through so the fetch can bypass or refresh its cache.
            PromisedTask<GroupResult<Post>, ?, ?> taskLoadPostItems = Post.fetchPostsByIdsAndCache(userIds, null, AccountManager.getAccountToken(), nextSeq, itemCount, reloadAll);

            PromisedTask<GroupResult<Post>, Void, ListResult<Post>> taskUpdateUi = new PromisedTask<GroupResult<Post>, Void, ListResult<Post>>(){
                @Override
                public void onProgress(int progress) {
                    super.onProgress(progress);

                    if (hostActivity instanceof BaseActivity) {
                        ((BaseActivity)hostActivity).updateProgress(progress);
                    }

                }

                @Override
                public ListResult<Post> process(GroupResult<Post> g)
                {
                    // The GroupResult is returned unchanged as the page result. A page of ids since replaced
                    // (the list's load before its users came) leaves the cursor of the new ids' reload alone.
                    if (askedIds == userIds)
                        nextSeq = g.seq == null ? "null" : g.seq;
                    // A GroupResult is returned directly as the ListResult of this page.
                    return  g;
                }
            };

            taskLoadPostItems.then(taskUpdateUi);
            // Waits for the chained tasks. Failures are logged and turned into a null page.
            return taskUpdateUi.get();

        } catch (Exception e) {
            Log.e("PfUserPostListAdapter", "", e);
        }

        return null;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(BcTools.getGridColumnCount(), StaggeredGridLayoutManager.VERTICAL);
    }
}
