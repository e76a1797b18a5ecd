/*
 * Models for the reply to creating posts: one main post result and a list of sub-post results,
 * each holding a post id plus modified and created times.
 */
package com.torletro.beautycircle.model.network;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.Date;

public class YMKCNetworkPost {

    public static class CreatePostsResult extends Model {
        public CreatePostResult mainPost;
        public ArrayList<CreatePostResult> subPosts;
    }

    public static class CreatePostResult extends Model {
        public Long postId = null;
        public Date lastModified = null;
        public Date createdTime = null;
    }
}
