/*
 * Lists the actions that can earn points. Each constant carries the code name matched against
 * server credit types, a server-handling flag, whether a first-time hint dialog applies, and that
 * dialog's message resource and preference key.
 */
package com.torletro.beautycircle.utility;

import com.torletro.beautycircle.StringResourceIds;

/**
 * Exactly four constants need the first hint: CreatePost, LikePost, ShareToOther and FollowUser.
 * They alone have a non-zero messageId and a non-empty prefKey. Each code name equals its
 * constant's name.
 */
public enum PointActionSetting {
    Unknown("Unknown", false, false, 0, ""),
    OpenApp("OpenApp", false, false, 0, ""),
    SavePhoto("SavePhoto", false, false, 0, ""),
    SharePhoto("SharePhoto", false, false, 0, ""),
    CreateLook("CreateLook", true, false, 0, ""),
    CreatePost("CreatePost", true, true, StringResourceIds.bc_dialog_message_point_create, "PREF_KEY_FIRST_CREATE"),
    LikePost("LikePost", true, true, StringResourceIds.bc_dialog_message_point_like, "PREF_KEY_FIRST_LIKE"),
    CircleInPost("CircleInPost", true, false, 0, ""),
    ShareToOther("ShareToOther", false, true, StringResourceIds.bc_dialog_message_point_sharing, "PREF_KEY_FIRST_SHARE_POST"),
    TryLook("TryLook", true, false, 0, ""),
    FollowUser("FollowUser", true, true, StringResourceIds.bc_dialog_message_point_follow, "PREF_KEY_FIRST_FOLLOW"),
    WeekStar("WeekStar", true, false, 0, "");

    private String codeName;
    private boolean isEventServerHandle;
    private boolean isNeedShowFirstHint;
    private int messageId;
    private String prefKey;

    PointActionSetting(String codeName, boolean isEventServerHandle, boolean isNeedShowFirstHint, int messageId, String prefKey) {
        this.codeName = codeName;
        this.isEventServerHandle = isEventServerHandle;
        this.isNeedShowFirstHint = isNeedShowFirstHint;
        this.messageId = messageId;
        this.prefKey = prefKey;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getCodeName() {
        return codeName;
    }

    /**
     * Empty for actions without a first hint; PointHelper passes it with getMessageId to
     * PointManager.showPointDialog.
     */
    public String getPrefKey() {
        return prefKey;
    }

    public boolean isNeedShowFirstHint() {
        return isNeedShowFirstHint;
    }
}
