package com.torletro.beautycircle.controller.adapter;

import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.ListResult;

import java.util.ArrayList;

/**
 * Supplies posts for a list. getAll returns what is already loaded, and loadPosts fetches a
 * further page by offset and limit.
 */
public interface PostSource {
    // The group id of this source
    String getGroupId();

    // The name of this source
    String getSourceName();

    // The title of this source
    String getTitle();

    // Get posts which is loaded.
    ArrayList<Post> getAll();

    // load posts
    ListResult<Post> loadPosts(int offset, int limit);
}
