/*
 * Extends the base comment with a sub-comment count, its latest sub-comment and tags, each null
 * until set.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.ModelX;

public class Comment extends CommentBase {

    @ModelX.Namespace(name = "ExtComment")
    public static class ExtComment extends ModelX {
        public Attribute version;
    }

    public Long subCommentCount = null;
    public CommentBase latestSubComment = null;

    public Tags tags = null;
}
