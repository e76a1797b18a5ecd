/*
 * Data holder for one comment. The comment id and like count start at -1 until set; it also has a
 * creator, two timestamps, the text and a liked flag.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.Date;

public class CommentBase extends Model {
    public long commentId = -1;
    public Creator creator = null;
    public Date lastModified = null;
    public Date createdTime = null;
    public String comment = null;
    public boolean isLiked = false;
    public long likeCount = -1;
}
