/*
 * Holds one recommended user as public fields, plus the reason the user was recommended.
 * getSourceDescription turns the source tag into localized text, using the source user's name and
 * count for the follow-based sources. toUserInfo converts the entry into a UserInfo that is built
 * once and then reused. On later calls only the follow flag is refreshed from mIsFollowed.
 */
package com.torletro.beautycircle.model;

import android.content.Context;
import android.net.Uri;

import com.torletro.beautycircle.StringResourceIds;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.AppContext;
import com.pf.common.utility.Defaults;

import java.util.List;

public class UserRecommend extends Model {
    public Long user_id;
    public String unique_id;
    public String user_name;
    public Uri avatar_url;
    public List<Post> post;
    public Integer follower_count;

    /**
     * Matched against the string constants below. source_user_name and source_user_count are only
     * used for FOLLOWING and FOLLOWER.
     */
    public String source;
    public String source_user_name;
    public Integer source_user_count;

    public static final String UGC = "UGC";
    public static final String PGC = "PGC";
    public static final String FEATURE_STAR = "feature_star";
    public static final String FACEBOOK = "facebook";
    public static final String WEIBO = "weibo";
    public static final String FOLLOWING = "following";
    public static final String FOLLOWER = "follower";
    public static final String LIVE_CASTER = "live_caster";
    public static final String NEW_USER = "new_user";
    public static final String MY_FOLLOWER = "myfollower";

    public static class Post extends Model {
        public Long post_id;
        public Uri post_img;
    }


    /**
     * Local follow state, copied into the cached UserInfo on every toUserInfo call.
     */
    public boolean mIsFollowed = false;

    /**
     * Returns null when no application context is available or source is null. An unrecognized
     * source gets the same text as PGC.
     */
    public String getSourceDescription() {
        Context context = AppContext.get();
        if (context != null && source != null) {
            switch (source) {
                case UGC:
                    return context.getString(StringResourceIds.bc_recommendation_suggestion);
                case PGC:
                    return context.getString(StringResourceIds.bc_recommendation_popular);
                case FEATURE_STAR:
                    return context.getString(StringResourceIds.bc_recommendation_feature_star);
                case FACEBOOK:
                    return context.getString(StringResourceIds.bc_recommendation_facebook);
                case WEIBO:
                    return context.getString(StringResourceIds.bc_recommendation_weibo);
                case FOLLOWING:
                case FOLLOWER:
                    // Example: a count of 3 with name "A" uses the plus string with "A" and 2,
                    // i.e. the named user plus two others. A null, zero or one count uses the
                    // single-name string.
                    if (source_user_count == null || source_user_count <= 1)
                        return context.getString(StringResourceIds.bc_recommendation_followed, source_user_name);
                    return context.getString(StringResourceIds.bc_recommendation_followed_plus, source_user_name, source_user_count - 1);
                case LIVE_CASTER:
                    return context.getString(StringResourceIds.bc_recommendation_live_caster);
                case NEW_USER:
                    return context.getString(StringResourceIds.bc_recommendation_new_user);
                case MY_FOLLOWER:
                    return context.getString(StringResourceIds.bc_recommendation_my_follower);
                default:
                    return context.getString(StringResourceIds.bc_recommendation_popular);
            }
        }
        return null;
    }

    @Override
    public Long getId() {
        return this.user_id;
    }

    /**
     * transient keeps this cached object out of serialization of the model.
     */
    private transient UserInfo userInfo;
    public UserInfo toUserInfo() {
        // Later calls return the same object, so changes to any field other than mIsFollowed after
        // the first call do not reach it.
        if (userInfo != null) {
            userInfo.isFollowed = mIsFollowed;
            return userInfo;
        }
        userInfo = new UserInfo();
        // user_id is a nullable Long, passed through Defaults.unboxLong to fill the
        // primitive-style id.
        userInfo.id = Defaults.unboxLong(user_id);
        userInfo.uniqueId = this.unique_id;
        userInfo.isFollowed = mIsFollowed;
        userInfo.displayName = this.user_name;
        userInfo.avatarUrl = this.avatar_url;
        userInfo.followerCount = this.follower_count;

        return userInfo;
    }
}
