/*
 * Runs a post search for one keyword and shows the results in a staggered grid, keyed in the cache
 * by keyword and current user. The constructor picks a tracking name from the search type.
 * Selecting a post either returns it to the calling screen, when the host search activity is in
 * choose-post mode, or falls back to the base behaviour. Pages are fetched by offset and limit
 * with a blocking get on the search request.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torletro.beautycircle.BcTools;
import com.torletro.beautycircle.controller.activity.PfSearchActivity;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkSearch;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;

public class PfSearchPostAdapter extends PfBasePostListAdapter {
    /**
     * Final and set once; a null keyword makes every page null without any request.
     */
    private final String keyword;

    public PfSearchPostAdapter(Activity activity, ViewGroup gridView,
                               int postItemLayout, String tab, String keyword,
                               PostActionListener likeListener, boolean autoLoading, String searchType) {
        super(activity, gridView, postItemLayout,
                PfSearchPostAdapter.class.getName() + "_" + keyword + "_" + AccountManager.getUserId(),
                likeListener, autoLoading);
        this.pageSource = tab;
        this.keyword = keyword;
        // Switching on a String throws NullPointerException when searchType is null, so callers
        // must pass a value; unknown types fall to "Search".
        switch (searchType) {
            case "smart_tags":
                this.trackingName = "Search_Smart_Tag";
                break;
            case "trending_tag":
                this.trackingName = "Search_Trending_Tag";
                break;
            default:
                this.trackingName = "Search";
                break;
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(BcTools.getGridColumnCount(), 1);
    }

    @Override
    protected void onPostSelected(Post post) {
        // Ignores null posts and any selection made while a page is loading.
        if (post != null && !isLoading()) {
            // Choose-post mode applies only when the host is a PfSearchActivity reporting that
            // mode.
            boolean isChoosePostMode = (activity instanceof PfSearchActivity) && ((PfSearchActivity) activity).isChoosePostMode();
            if (isChoosePostMode) {
                clickCount += 1;
                Intent data = new Intent();
                // The post travels back as its toString() text under the "Post" extra, with
                // RESULT_OK, and the activity then closes.
                data.putExtra("Post", post.toString());
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
            else {
                super.onPostSelected(post);
            }
        }
    }

    @Override
    protected ListResult<Post> listPostData(int offset, int limit, boolean isEmptyView) {
        try {
            ListResult<Post> result = null;
            if (this.keyword != null) {
                // get() waits for the search result on the calling thread; paging is by offset.
                result = NetworkSearch.searchPosts(this.keyword, offset, limit, AccountManager.getUserId()).get();
            }
            return result;
        } catch (Exception e) {
            // Failures are logged and the method returns null.
            Log.e("PfSearchPostAdapter", "listPostData", e);
        }
        return null;
    }
}
