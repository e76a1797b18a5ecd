/*
 * Stores posts as JSON text in the cache table under each post's cache key and parses them back
 * into Post objects on read. The like and comment-count helpers change the given Post in memory
 * and then write it back through savePost.
 */
package com.torletro.beautycircle.model.database.dao;

import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.database.DatabaseProvider;
import com.torletro.beautycircle.model.Cache;
import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.List;

public class PostDao {
    public Post getPost(long postId) {
        Cache cache = DatabaseProvider.getImageDao().getCache(Post.buildCacheKey(postId));
        // A missing row, null data or empty data all give null; otherwise the stored text is
        // parsed by Model.fromJson.
        return (cache != null && cache.data != null && !cache.data.isEmpty()) ? Model.fromJson(Post.class, cache.data) : null;
    }

    public void savePosts(Post[] posts) {
        List<Cache> caches = new ArrayList<>();

        for (Post post : posts) {
            caches.add(post.toCache());
        }

        DatabaseProvider.getImageDao().saveCaches(caches.toArray(new Cache[caches.size()]));
    }

    public void savePost(Post post) {
        // Goes through updateCache, so only a post already stored is changed; savePosts is the
        // path that inserts.
        DatabaseProvider.getImageDao().updateCache(post.toCache());
    }

    public void updateCommentCount(Post post, Long commentCount) {
        if (post == null || commentCount == null) {
            return;
        }

        post.commentCount = commentCount;
        savePost(post);
    }

    public void updateLikeState(Post post, boolean isLike) {
        if (post == null) {
            return;
        }

        post.isLiked = isLike;

        if (post.likeCount != null) {
            // Moves the count by one on each call without checking the previous isLiked value:
            // with likeCount 5, a like gives 6 and a following unlike gives 5. A null count stays
            // null.
            post.likeCount += isLike ? 1 : -1;
        }

        savePost(post);
    }
}
