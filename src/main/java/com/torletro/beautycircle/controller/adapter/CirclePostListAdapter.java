/*
 * Lists the posts of one circle in a staggered grid whose column count comes from BcTools. The
 * constructor builds a cache key from the circle's id and type id, so each circle keeps its own
 * cache. fetchPosts asks Post.createPostAndCache for a page and passes it through the shared
 * result task before returning it.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torletro.beautycircle.BcTools;
import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public class CirclePostListAdapter extends PfBasePostListAdapter {
    private final CircleDetail circleDetail;
    private final static String emptyKeyword = null;

    public CirclePostListAdapter(Activity activity, ViewGroup parent, int partitionCount, CircleDetail detail, PostActionListener listener) {
        // The detail's id and type id are read here, so the detail must be non-null when the
        // adapter is built.
        super(activity, parent, partitionCount,
                CirclePostListAdapter.class.getName() + "_" + detail.id + "_" + detail.circleTypeId,
                listener, true);
        listType = "circle";
        pageName = "MeCircles";
        this.circleDetail = detail;
    }

    @Override
    protected ListResult<Post> fetchPosts(int offsetIndex, int limit, boolean offline) {
        ListResult<Post> results = null;
        try {
            if (circleDetail == null) {
                return null;
            }
            Long user = AccountManager.getUserId();
            PromisedTask task = Post.createPostAndCache(circleDetail.id, circleDetail.circleTypeId, circleDetail.defaultType,
                    null, emptyKeyword, user, pageKey, nextToken, limit, null);

            // Refine result
            PromisedTask refineTask = createResultTask(activity);
            task.then(refineTask);
            results = (ListResult<Post>) refineTask.get();
        } catch (Exception e) {
            Log.e("PfCirclePostListAdapter", "", e);
        }
        return results;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(BcTools.getGridColumnCount(), StaggeredGridLayoutManager.VERTICAL);
    }
}
