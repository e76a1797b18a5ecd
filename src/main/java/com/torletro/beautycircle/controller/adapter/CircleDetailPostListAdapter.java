/*
 * Declares a post-list adapter on top of PfBasePostListAdapter and a static factory that builds a
 * PromisedTask typed to produce a CircleDetail from a Void input.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.ListResult;
import com.pf.common.utility.PromisedTask;

import java.util.List;

public class CircleDetailPostListAdapter extends PfBasePostListAdapter {
    public CircleDetailPostListAdapter(Activity activity, ViewGroup gridView, int postItemLayout, List<Long> pinnedPosts, PostActionListener likeListener) {
        // Passes a null cache key and true for the final base-constructor flag, the same flag the
        // look, group, related and tag adapters pass.
        super(activity, gridView, postItemLayout, null, likeListener, true);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return null;
    }

    @Override
    protected ListResult<Post> listPostData(int offset, int limit, boolean isEmptyView) {
        return null;
    }

    /**
     * Each call builds a new anonymous task, typed Void in and CircleDetail out, and exposes it as
     * a wildcard PromisedTask.
     */
    public static PromisedTask<?, ?, CircleDetail> getCircleDetailTask() {
        return new PromisedTask<Void, Void, CircleDetail>() {
            @Override
            protected CircleDetail run(Void none) {
                return null;
            }
        };
    }
}
