package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

public class NotificationNew extends Model {
    public boolean newFeed;
    public long countFriend;
    public long countYou;
    /**
     * Reuses the post attachment type, so getParsedMetadata applies here too.
     */
    public PostBase.PostAttachmentFile file;
}
