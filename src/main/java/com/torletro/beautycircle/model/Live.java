/*
 * Describes a live stream and the responses of the live service: stream lists, heartbeats, gift
 * lists and gift results. LiveList, GiftList and GiftResponse inherit errorId, errorMsg and
 * expireTime from LiveResponse. Gift sorts by gold and compares for equality by id.
 */
package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;
import com.pf.common.utility.Defaults;

import java.util.ArrayList;

public class Live extends Model {

    public Long liveId;
    public Long brandId;
    public Long userId;
    public String creatorName;
    public Long creatorId;
    public String creatorCover;
    public Uri lookbackAddr;
    public Uri shareAddr;
    public Uri pushAddr;
    /**
     * This primitive status is separate from the boxed Status field further down, because Java
     * names are case-sensitive.
     */
    public int status;
    public Integer onlineUsers;
    public Uri pushUrl;
    public Uri streamAddr;
    public Integer totalTickets;
    public Integer expireTime;
    public String title;
    public String liveName;
    public Long livetotalticket;
    public Long length;
    public String comment;
    public String liveCity;
    public Integer Status;
    public String lookId;
    public String imageUrls;
    public Integer slot;
    public String createTime;
    public Integer totalUsers;
    public int visible;
    public Integer roomId;

    /**
     * Returns liveId, which is null when the stream has no id set.
     */
    @Override
    public Long getId() {
        return liveId;
    }

    public static class LiveResponse extends Model {
        public Integer errorId;
        public String errorMsg;
        public Integer expireTime;
    }

    public static class HeartBeatResponse extends Model {
        public Integer nextTimeout;
        public Long liveId;
    }

    public static class LiveList extends LiveResponse {
        public ArrayList<Live> lives;
    }

    public static class Gift extends Model implements Comparable<Gift> {
        public Integer id;
        public String name;
        public Integer gold;
        public Integer exp;
        public Integer type;
        public ArrayList<Integer> cl;
        public String image;
        public String icon;
        /**
         * Sorts by ascending gold, with a null gold first. For example, null against 5 gives -1, 5
         * against null gives 1, and two nulls give 0. A null argument throws NullPointerException.
         */
        @Override
        public int compareTo(Gift that) {
            if (this.gold == null) {
                return that.gold == null ? 0 : -1;
            }
            if (that.gold == null) {
                return 1;
            }
            return this.gold.compareTo(that.gold);
        }

        /**
         * Compares only id. The result is false when o is not a Gift or when o has a null id.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Gift) {
                Gift that = (Gift) o;
                if (that.id != null) {
                    return that.id.equals(this.id);
                }
            }
            return false;
        }

        /**
         * Hashes on id alone, the same field that equals compares, so two gifts that are equal get
         * the same hash.
         */
        @Override
        public int hashCode() {
            return Defaults.unboxInt(this.id);
        }
    }

    public static class GiftList extends LiveResponse {
        public ArrayList<Gift> gifts;
    }

    public static class GiftResponse extends LiveResponse {
        public Integer gold;
    }

    public static class GetLiveInfoResponse extends Model {
    }
}
