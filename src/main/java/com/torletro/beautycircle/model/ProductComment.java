/*
 * Holds one product comment (its creator, text, float rating and lastModified) and nests a result
 * type that pairs a comment list with totalSize and userComment.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.ArrayList;

public class ProductComment extends Model {
    public long id;
    public Creator creator;
    public String comment;
    public float rating;
    public long lastModified;

    public static class ProductCommentResult extends Model {
        public Integer totalSize;
        public ArrayList<ProductComment> results;
        public ProductComment userComment;
    }
}
