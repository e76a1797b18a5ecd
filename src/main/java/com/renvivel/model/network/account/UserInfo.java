package com.renvivel.model.network.account;

import android.net.Uri;

import com.renvivel.model.Model;
import com.torletro.beautycircle.model.SubscribeMail;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * A user of the social feed as the account server sends it ("user" of the user-info answers).
 * Counts and flags are boxed, so a value the server left out stays null.
 */
public class UserInfo extends Model {

    /** Orders by display name, ignoring case; users without a name come last. */
    public static final Comparator<UserInfo> comparatorOfDisplayName = new Comparator<UserInfo>() {
        @Override
        public int compare(UserInfo lhs, UserInfo rhs) {
            String l = lhs != null ? lhs.displayName : null;
            String r = rhs != null ? rhs.displayName : null;
            if (l == null) {
                return r == null ? 0 : 1;
            }
            if (r == null) {
                return -1;
            }
            return l.compareToIgnoreCase(r);
        }
    };

    /** The extra information of a (brand) user, kept as JSON text in {@link #moreInfo}. */
    public static class MoreInfo extends Model {
        public String brandType;
    }

    public Long id;
    public String uniqueId;
    public String displayName;
    public String description;
    public String email;
    public String receiveEmail;
    public String name;
    public String phone;
    public String address;
    public String gender;
    public String birthDay;
    public String region;
    public String userType;
    public String userSubType;
    public String clientType;
    public Boolean starOfWeek;
    public Boolean isFollowed;
    public Boolean isChatable;
    /** Whether the signed-in user blocks this user (null: not known, read as not blocked). */
    public Boolean isBlocked;
    public Boolean goodBadge;
    public Uri avatarUrl;
    public Uri coverUrl;
    public Uri iconUrl;
    public Date lastModified;
    public String attribute;
    public String moreInfo;
    public SubscribeMail subscribeMail;
    public ArrayList<Uri> eventImageList;

    public Integer followerCount;
    public Integer followingCount;
    public Integer circleCount;
    public Integer likedTargetCount;
    public Integer lookCount;
    public Integer photoCount;
    public Integer videoCount;
    public Integer postCount;
    public Integer productFeatureCount;

    /** Shown in a list: kept on the client only. */
    public transient boolean visible = true;

    /** Whether the user earned the "good" badge (shown besides or instead of the type badge). */
    public boolean hasGoodBadge() {
        return Boolean.TRUE.equals(goodBadge);
    }

    /** {@link #moreInfo} parsed, or null when there is none or it does not parse. */
    public MoreInfo getMoreInfo() {
        return moreInfo == null ? null : Model.fromJson(MoreInfo.class, moreInfo);
    }
}
