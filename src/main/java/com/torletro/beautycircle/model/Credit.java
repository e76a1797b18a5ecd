/*
 * Groups the data models for a user's credit state, the credit types, the pay types and the redeem
 * log. Credit holds the balance, level, point and the previous and next targets, plus the next
 * Redeem. All classes extend Model and carry only public fields, with no logic. Numeric and flag
 * fields are boxed, so any of them may be null.
 */
package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;

import java.util.ArrayList;

public class Credit extends Model {
    public Long credit;
    public Long level;
    public Long point;
    public Long prevTarget;
    public Long nextTarget;
    public Redeem nextRedeem;

    /**
     * Bundles the user info and Credit with lists of credit types, completed entries as plain
     * strings, and pay types; any list may be null.
     */
    public static class CreditResponse extends Model {
        public UserInfo userInfo;
        public Credit credit;
        public ArrayList<Type> types;
        public ArrayList<String> completed;
        public ArrayList<PayType> payTypes;
    }

    public static class Type extends Model {
        public String group;
        public String codeName;
        public Long amount;
        public String desc;
        public String title;
        public Uri iconUrl;
        public Long limit;
    }

    public static class PayType extends Model {
        public String productId;
        public String type;
        public Info info;
    }

    /**
     * Its amount is an Integer, while Type.amount is a Long, so callers comparing the two must
     * convert.
     */
    public static class Info extends Model {
        public String iconUrl;
        public Integer amount;
    }

    /**
     * Pairs the log entries with the log types, plus a seq string and a descPage string.
     */
    public static class RedeemLogResponse extends Model {
        public ArrayList<LogType> logType;
        public ArrayList<RedeemLog> logs;
        public String seq;
        public String descPage;
    }

    public static class Redeem extends Model {
        public String type;
        public RedeemInfo redeemInfo;
    }

    /**
     * Shared by Redeem and RedeemLog, so both describe a redeemed item with the same code and
     * amount pair.
     */
    public static class RedeemInfo extends Model {
        public String code;
        public Integer amount;
    }

    public static class LogType extends Model {
        public String name;
        public String codeName;
        public String img;
    }

    /**
     * Each entry has three separate nullable flags, claimed, claimable and used, with no rule in
     * this code tying them together.
     */
    public static class RedeemLog extends Model {
        public Long level;
        public String type;
        public Boolean claimed;
        public Boolean claimable;
        public Boolean used;
        public RedeemInfo redeemInfo;
        public String logId;
    }
}
