/*
 * Wraps an ad View as a Post so an ad can sit in a post list, giving each wrapper its own negative
 * postId.
 */
package com.torletro.beautycircle.model;

import android.view.View;

public class AdPost extends Post {
    /**
     * Counts down from -1. The first ad gets -1, the next gets -2, and so on, so no two wrappers
     * built in one process share an id.
     */
    private static long nextPostId = -1;

    public View mAdView;

    private AdPost() {
        postId = nextPostId--;
    }

    /**
     * Returns null for a null view, so callers must check for null before adding the result to a
     * list.
     */
    public static AdPost fromAdView(View adView) {
        if (adView == null) {
            return null;
        }
        AdPost adPost = new AdPost();
        adPost.mAdView = adView;
        return adPost;
    }
}
