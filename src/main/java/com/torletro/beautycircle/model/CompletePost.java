/*
 * Groups a main post with its sub-posts, dynamic text tags and SKU info. postProcess builds a
 * single id-to-value map from dyTxts and attaches it to the tags of the main post and of every
 * non-null sub-post.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompletePost extends Model {
    @Override
    protected void postProcess() {
        // All of the tags share this one map instance. The map is null when dyTxts has no entries,
        // so every tag then receives null.
        final Map<String, String> dynamicTextTagMap = DynamicTextTag.toValueMap(dyTxts);
        if (null != mainPost) {
            final Tags mainPostTags = mainPost.tags;
            if (null != mainPostTags) {
                mainPostTags.dynamicTextMap = dynamicTextTagMap;
            }
        }
        if (null != subPosts) {
            for (SubPost subPost : subPosts) {
                if (null != subPost) {
                    final Tags subPostTags = subPost.tags;
                    if (null != subPostTags) {
                        subPostTags.dynamicTextMap = dynamicTextTagMap;
                    }
                }
            }
        }
    }

    public Post mainPost;
    public ArrayList<SubPost> subPosts;
    public List<DynamicTextTag> dyTxts;
    public Post.SkuInfo skuInfo;
}
