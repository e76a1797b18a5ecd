package com.torletro.beautycircle.utility.post;

import android.view.View;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.controller.adapter.PostSource;
import com.torletro.beautycircle.model.Post;

/**
 * The screen that pages through posts (PostFragment): the post item views and PostActionHelper
 * read its root view, its current page and its activity, and report the view times to it.
 */
public interface PostFragmentCallback {

    /** Where the posts of a related-post list came from, for tracking. */
    interface RelatedPostSource {
        String getSourceType();

        String getSourceId();
    }

    void setContentVisibility(boolean showContent, boolean showEmpty);

    void setPendingTime(long time);

    long getLastShowTime();

    void updatePost(Post post);

    void setWatchTime(long time);

    long getPendingTime();

    long getWatchTime();

    PostSource getAdapter();

    void reportCurrentPost();

    BaseActivity getBaseActivity();

    View getRootView();

    int getCurrentIndex();

    String getViewSource();

    /**
     * The list the posts come from, as a tracking source: its name is the source type and its group
     * the source id. Null when the screen has no list.
     */
    default RelatedPostSource getRelatedPostSource() {
        final PostSource source = getAdapter();
        if (source == null) {
            return null;
        }
        return new RelatedPostSource() {
            @Override
            public String getSourceType() {
                return source.getSourceName();
            }

            @Override
            public String getSourceId() {
                return source.getGroupId();
            }
        };
    }
}
