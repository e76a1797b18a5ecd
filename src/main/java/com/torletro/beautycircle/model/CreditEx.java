/*
 * Groups the response models for credit features under one class: activity logs, coin groups,
 * redeem logs and coupon details, each with its nested item types. The list responses carry their
 * items along with either a next string or a totalSize count. ActivityLog and RedeemLog derive
 * their ids from hashCode, while CoinGroup and Coupon return their own id field.
 */
package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;

import java.util.ArrayList;

public class CreditEx extends Model {
    /*
     * <i>list activity log</i> Type defines
     */
    public static class ListActivityLogResponse extends Model {
        public static class ActivityLogGroup extends Model {
            public long groupId;
            public String subTitle;
        }

        public static class ActivityLog extends Model {
            /**
             * ActivityLog has no id field of its own, so the id is hashCode() widened from int to
             * long and stays within int range.
             */
            @Override
            public Long getId() {
                return (long) hashCode();
            }

            /**
             * Boxed here, so it can be null in a log, but primitive in ActivityLogGroup, where it
             * defaults to 0.
             */
            public Long groupId;
            public String info;
            public Long timestamp;
        }

        public static class RedeemLogInfo extends Model {
            public Long amount;
            public Long expire;
        }

        public ArrayList<ActivityLog> logs;
        public ArrayList<ActivityLogGroup> groups;
        public String next;
    }

    /*
     * <i>list coin group </i> Type defines
     */
    public static class ListCoinGroupResponse extends Model {
        public static class Info extends Model {
            public String title;
            public String subTitle;
            public String actionUrl;
            public String description;
            public String amount;
            public Uri thumbnail;
        }

        public static class CoinGroup extends Model {
            /**
             * Returns the boxed id field directly, so the result is null when no id was set.
             */
            @Override
            public Long getId() {
                return id;
            }

            public Long id;
            public String codeName;
            public String info;
        }

        public ArrayList<CoinGroup> results;
        public Integer totalSize;
    }

    /*
     *  <i>list redeem log</i> Type defines
     */
    public static class ListRedeemLogResponse extends Model {
        public static class Information extends Model {
            public String thumbnail;
            public Uri actionUrl;
        }

        public static class ExtraInformation extends Model {
            public Uri background;
            public Uri icon;
        }

        public static class RedeemLogGroup extends Model {
            public long groupId;
            public String info;
            public String extraInfo;
        }

        public static class RedeemLog extends Model {
            /**
             * Ignores couponId and groupId and uses hashCode() widened to long as the id, as
             * ActivityLog does.
             */
            @Override
            public Long getId() {
                return (long) hashCode();
            }

            /**
             * Primitive fields, so an absent value reads as 0 rather than null.
             */
            public long couponId;
            public long groupId;
            public String info;
        }

        public static class RedeemLogInfo extends Model {
            public String code;
            public String discount;
            public Long expire;
        }

        public String next;
        public ArrayList<RedeemLogGroup> groups;
        public ArrayList<RedeemLog> logs;
    }

    /*
     * <i>list coupon detail</i> Type defines
     */
    public static class ListCouponDetailResponse extends Model {
        public static class Coupon extends Model {
            /**
             * Autoboxes the primitive id, so the result is never null and is 0 when unset.
             */
            @Override
            public Long getId() {
                return id;
            }

            public long id;
            public String info;
            public Long amount;
        }

        public static class CouponInfo extends Model {
            public String discount;
            public Long duration;
        }

        public static class CouponExtraInfo extends Model {
            public String banner;
            public String background;
            public String detail;
        }

        public String extraInfo;
        public Integer totalSize;
        public ArrayList<Coupon> results;
    }

}
