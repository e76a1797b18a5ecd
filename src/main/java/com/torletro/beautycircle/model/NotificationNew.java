package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

public class NotificationNew extends Model {
    public boolean newFeed;
    public long countFriend;
    public long countYou;
    /** The version of the trending list; a new one shows the discover tab's alert. */
    public String trendVer;
    /**
     * Reuses the post attachment type, so getParsedMetadata applies here too.
     */
    public PostBase.PostAttachmentFile file;
}
