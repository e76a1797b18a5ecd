package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.Date;

/**
 * One entry of the notification list. notifyType says what happened (e.g. "FollowUser",
 * "CommentPost", "LikePost") and refId the post, circle, event or user it is about; a grouped entry
 * (groupNum above one) stands for several senders or targets, listed in idList, circleNames and
 * circleIcons. Fields are the JSON keys of the server's answer.
 */
public class NotificationList extends Model {
    public Long id;
    public String notifyType;
    public Long refId;
    public Long senderId;
    public String senderName;
    public String avatarUrl;
    public String msg;
    public Date createTime;
    /** The time id of the entry; the next page is asked for after the last entry's. */
    public String createTimeUuid;
    public Long groupNum;
    public ArrayList<Long> idList;
    public ArrayList<String> circleNames;
    public ArrayList<String> circleIcons;
    public ArrayList<String> comments;
    public ArrayList<PostBase.PostAttachmentFile> files;

    /** Whether refId is a user, so that the row can show the follow state of that user. */
    public boolean isUserReference() {
        if (notifyType == null) {
            return false;
        }
        switch (notifyType) {
            case "FollowUser":
            case "JoinBCFromFB":
            case "JoinBCFromWeibo":
            case "StarOfWeek":
                return true;
            default:
                return false;
        }
    }
}
