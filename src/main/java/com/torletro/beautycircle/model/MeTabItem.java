package com.torletro.beautycircle.model;

/**
 * One tab of the profile page's tab strip: which list it opens, the plural resource that names it,
 * the count shown above the name (null until known) and whether it shows the "new" badge.
 */
public class MeTabItem {

    /** The lists a profile page can show; the names are the tab names deep links use. */
    public enum MeListMode {
        Unknown, Post, Look, Photos, Products, Like, Circle, Following, Follower
    }

    public final MeListMode listMode;
    public final int fieldNameRes;
    public Integer count;
    public boolean isAlertNew;

    public MeTabItem(MeListMode listMode, int fieldNameRes) {
        this.listMode = listMode;
        this.fieldNameRes = fieldNameRes;
    }

    public MeTabItem(MeListMode listMode, int fieldNameRes, Integer count, boolean isAlertNew) {
        this(listMode, fieldNameRes);
        this.count = count;
        this.isAlertNew = isAlertNew;
    }
}
