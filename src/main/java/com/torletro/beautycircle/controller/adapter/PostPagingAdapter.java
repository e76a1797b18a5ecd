package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.torletro.beautycircle.model.AdPost;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.ListResult;

import java.util.ArrayList;

/**
 * Paged list of posts (with ads, see BaseAdPostListAdapter). It is also the PostSource that a
 * post page pages through, and it carries the list's names for tracking and the paging cursors
 * the post loaders keep between pages.
 * <p>
 * Hook names of the post lists, each default passing on to the next: load listPostData ->
 * fetchPosts -> fetchPostPage; bind bindPostItem -> bindPost -> bindPostView; click
 * onPostSelected -> onPostClicked. A long press on a post tells the callback onPostSelected.
 */
public abstract class PostPagingAdapter<VH extends SimpleViewHolder> extends BaseAdPostListAdapter<VH> implements PostSource {
    /** Group id of this list as a post source, e.g. "following". */
    protected String postSource;
    /** Name of this list as a post source, e.g. "Following". */
    protected String postSourceName;
    /** Page the list stands on, for events ("trending", "following", "profile_posts" ...). */
    protected String pageSource;
    /** Source name handed to the post page for its analytics. */
    protected String analyticsSource;
    protected String trackingName;
    protected String pageName;
    protected String tabName;
    protected String category;
    /** Key and extras the post page gets to find this list again. */
    protected String postListKey;
    protected Bundle postListExtras;
    protected String adPlacement;
    /** Post the list is about (related posts). */
    protected Long postId;
    /** Paging cursors of the post loaders. */
    protected String querySeq;
    protected String nextSeq;
    protected String nextToken;
    protected long requestedCount;
    protected long expectedCount;
    protected PostLongClickListener postLongClickListener;
    /** Ids of the newest and the oldest post shown (0 before the first page). */
    public long latestPostId;
    public long oldestPostId;
    /** Set by the host while the list's page is on screen. */
    public boolean pageVisible;

    /** Told when a post cover is long-pressed. */
    public interface PostLongClickListener {
        void onPostLongClick(Post post);
    }

    PostPagingAdapter(Activity activity, ViewGroup parent, int itemLayoutId, int pageSize, String cacheKey, PostActionListener listener, boolean autoLoading) {
        super(activity, parent, itemLayoutId, pageSize, cacheKey, listener, autoLoading);
        postListKey = cacheKey;
        postLongClickListener = new PostLongClickListener() {
            @Override
            public void onPostLongClick(Post post) {
                if (PostPagingAdapter.this.listener != null) {
                    PostPagingAdapter.this.listener.onPostSelected(post);
                }
            }
        };
    }

    public void setPostLongClickListener(PostLongClickListener listener) {
        postLongClickListener = listener;
    }

    @Override
    public void reset() {
        querySeq = null;
        nextSeq = null;
        nextToken = null;
        super.reset();
    }

    // ---- load ----------------------------------------------------------------------------------

    @Override
    protected ListResult<Post> fetchPage(int offset, int limit, boolean refresh) {
        return listPostData(offset, limit, refresh);
    }

    /** The server's cursor of the next page. */
    @Override
    protected void onPageLoaded(ListResult<Post> page) {
        if (page != null) {
            nextToken = page.seq;
        }
    }

    protected ListResult<Post> listPostData(int offset, int limit, boolean refresh) {
        return fetchPosts(offset, limit, refresh);
    }

    protected ListResult<Post> fetchPosts(int offset, int limit, boolean refresh) {
        return fetchPostPage(offset, limit, refresh);
    }

    protected ListResult<Post> fetchPostPage(int offset, int limit, boolean refresh) {
        return super.fetchPage(offset, limit, refresh);
    }

    @Override
    protected void prepareItems() {
        super.prepareItems();
        long latest = 0;
        long oldest = 0;
        for (Post post : items) {
            if (post == null || post instanceof AdPost || post.postId == null || post.postId <= 0) {
                continue;
            }
            latest = latest == 0 ? post.postId : Math.max(latest, post.postId);
            oldest = oldest == 0 ? post.postId : Math.min(oldest, post.postId);
        }
        latestPostId = latest;
        oldestPostId = oldest;
    }

    /** The trending list records the tiles of its pages (the discover tiles). */
    protected boolean shouldRecordTiles() {
        return "trending".equals(listType);
    }

    /** Lets the list warm the image cache with a page before it is shown. */
    protected void prefetchImages(ListResult<Post> result) {
    }

    // ---- bind ----------------------------------------------------------------------------------

    @Override
    protected void onBindItem(Post post, int position, VH holder) {
        bindPostItem(post, position, holder);
    }

    protected void bindPostItem(Post post, int position, VH holder) {
        bindPost(post, position, holder);
    }

    protected void bindPost(Post post, int position, VH holder) {
        bindPostView(post, position, holder);
    }

    protected void bindPostView(Post post, int position, VH holder) {
    }

    /** Called when a shown post changed (liked, commented ...). */
    protected void onPostUpdated(Post post) {
        int at = items.indexOf(post);
        if (at >= 0) {
            notifyItemChanged(at);
        }
    }

    // ---- click ---------------------------------------------------------------------------------

    @Override
    protected void onItemClicked(Post post) {
        onPostSelected(post);
    }

    protected void onPostSelected(Post post) {
        onPostClicked(post);
    }

    protected void onPostClicked(Post post) {
        if (listener != null) {
            listener.onPostSelected(post);
        }
    }

    // ---- PostSource ----------------------------------------------------------------------------

    @Override
    public String getGroupId() {
        return postSource;
    }

    @Override
    public String getSourceName() {
        return postSourceName;
    }

    @Override
    public String getTitle() {
        return pageName;
    }

    @Override
    public ArrayList<Post> getAll() {
        return items;
    }

    @Override
    public ListResult<Post> loadPosts(int offset, int limit) {
        return loadPage(offset, limit);
    }
}
