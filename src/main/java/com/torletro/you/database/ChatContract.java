/*
 * Holds column-name constants for a user table and a group table and builds comma-joined column
 * lists from them. Each projection string is concatenated from the constants when its class is
 * initialised.
 */
package com.torletro.you.database;

import android.provider.BaseColumns;

public final class ChatContract {
    /**
     * Shared by both nested classes as the joiner between column names. Changing it changes every
     * projection string below.
     */
    static private String separator = ",";

    /**
     * The _ID here repeats the "_id" value that BaseColumns already defines.
     */
    public static final class UserColumns implements BaseColumns {
        public static final String _ID = "_id";
        public static final String USER_ID = "UserId";
        public static final String JID = "Jid";
        public static final String NAME = "DisplayName";
        public static final String AVATAR = "Avatar";
        public static final String ISBLOCKED="IsBlocked";

        /**
         * Not included in userProjection, so the plain user list has no following flag.
         */
        static public final String ISFOLLOWING = "IsFollowing";

        /**
         * Six names joined with no leading or trailing comma, giving
         * "_id,UserId,Jid,DisplayName,Avatar,IsBlocked".
         */
        static protected final String userProjection = _ID + separator
                + USER_ID + separator
                + JID + separator
                + NAME + separator
                + AVATAR + separator
                + ISBLOCKED;

        static {
            String userWithJoinProjection = userProjection + separator
                    + ISFOLLOWING;
        }
    }

    public static final class GroupColumns implements BaseColumns {
        public static final String _ID = "_id";
        public static final String GROUP_ID = "GroupId";
        public static final String GROUP_TYPE = "GroupType";
        /**
         * Same column string as UserColumns.NAME. JID and AVATAR also share their strings with the
         * user columns.
         */
        public static final String DISPLAY_NAME = "DisplayName";
        public static final String JID = "Jid";
        public static final String AVATAR = "Avatar";
        public static final String AVATAR_ALBUM_ID = "AvatarAlbumId";
        public static final String LAST_MODIFIED_TIME = "LastModified";
        public static final String NUM_MEMBER = "NumberOfMember";
        public static final String LAST_READ = "LastRead";
        public static final String LAST_MSG = "LastMsg";
        public static final String IS_DISABLED = "isDisabled";
        public static final String IS_NOTIFICATION_DISABLED = "isNotificationDisabled";
        public static final String LAST_DELETE_CHAT_TIME = "LastDeleteChatTime";
        public static final String DRAFT_TEXT = "DraftText";
        public static final String CHAT_ALBUM_ID = "ChatAlbumId";
        public static final String HIDDEN_ALBUM_ID = "HiddenAlbumId";
        /**
         * Not part of groupProjection or groupProjectionWithAlbums.
         */
        public static final String MESSAGE_REQUEST_STATUS = "MessageRequestStatus";

        /**
         * Fifteen columns. LAST_MSG comes last here, although it is declared before IS_DISABLED.
         */
        static protected final String groupProjection = _ID + separator
                + GROUP_ID + separator
                + GROUP_TYPE + separator
                + DISPLAY_NAME + separator
                + JID + separator
                + AVATAR + separator
                + AVATAR_ALBUM_ID + separator
                + LAST_MODIFIED_TIME + separator
                + NUM_MEMBER + separator
                + LAST_READ + separator
                + IS_DISABLED + separator
                + IS_NOTIFICATION_DISABLED + separator
                + LAST_DELETE_CHAT_TIME + separator
                + DRAFT_TEXT + separator
                + LAST_MSG;
        /**
         * Must stay after groupProjection, because static fields initialise in textual order. It
         * appends two names to give seventeen columns, ending ",ChatAlbumId,HiddenAlbumId".
         */
        static protected final String groupProjectionWithAlbums = groupProjection + separator
                + CHAT_ALBUM_ID + separator + HIDDEN_ALBUM_ID;

        static {
            String groupProjectionWithAlbumsAndMessageRequestStatus =
                    groupProjectionWithAlbums + separator + MESSAGE_REQUEST_STATUS;
        }
    }
}
