package com.torletro.beautycircle.model;

import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;

public class UserRelation extends Model {

    public long id;
    public String displayName;
    public Boolean isFollowed;

    private transient UserInfo userInfo;

    /** Whether the current user follows this user; null when the server did not say. */
    public Boolean getFollowStatus() {
        return isFollowed;
    }

    /**
     * Cached after the first call. Unlike UserRecommend, nothing is refreshed afterwards, so later
     * changes to isFollowed or displayName are not seen.
     */
    public UserInfo toUserInfo() {
        if (userInfo != null) {
            return userInfo;
        }
        userInfo = new UserInfo();
        userInfo.id = id;
        userInfo.isFollowed = isFollowed;
        userInfo.displayName = displayName;

        return userInfo;
    }
}
