/*
 * Stores a creator profile, and toUserInfo copies each field one to one into a UserInfo: userId
 * becomes id, and avatar and cover become avatarUrl and coverUrl.
 */
package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;

public class Creator extends Model {
    public long userId;
    public Boolean isFollowed;
    public String displayName;
    public Uri avatar;
    public Uri cover;
    public String userType;
    public String description;
    public Boolean starOfWeek;

    /**
     * Creates a new UserInfo on every call, so later edits to this Creator do not reach one that
     * was already returned.
     */
    public UserInfo toUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.id = userId;
        userInfo.isFollowed = isFollowed;
        userInfo.displayName = displayName;
        userInfo.avatarUrl = avatar;
        userInfo.coverUrl = cover;
        userInfo.userType = userType;
        userInfo.description = description;
        userInfo.starOfWeek = starOfWeek;
        return userInfo;
    }
}
