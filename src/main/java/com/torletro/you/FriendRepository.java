/*
 * Keeps the chat module's users, rooms, room members, messages, queued incoming packets, media and
 * sticker packs in one SQLite database behind a lazily created singleton. Each table has an inner
 * DAO that goes through this helper's readable or writable database, and the static getters reach
 * the DAOs through getInstance, so all callers share one helper. Most writes either update by a
 * unique server id and insert when nothing matched, or insert with a conflict rule on that id, so
 * saving the same record twice leaves one row. Selection values are turned into strings by args
 * and bound, and placeholders builds the IN lists. Incoming packets are queued by insertNewMessage
 * and drained by queryNewMessages.
 */
package com.torletro.you;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pf.common.AppContext;
import com.torletro.you.database.Group;
import com.torletro.you.database.MediaDatabase;
import com.torletro.you.database.MessageObj;
import com.torletro.you.database.StickerPackObj;
import com.torletro.you.friends.Friend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat module's local database: users (ChatContract.UserColumns), chat rooms
 * (ChatContract.GroupColumns), group members, messages, received-but-unhandled packets, media and
 * sticker packs. One DAO per table; every value goes in as a bound argument.
 */
public class FriendRepository extends SQLiteOpenHelper {
    private static final String DB_NAME = "u_chat.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops
     * every table, and with it all stored data, before recreating the schema.
     */
    private static final int DB_VERSION = 1;

    /**
     * onUpgrade drops only the tables in its array before calling onCreate, so a table created in
     * onCreate but missing from that array would already exist and its CREATE TABLE would fail;
     * clear likewise empties only the tables it lists.
     */
    private static final String T_USER = "User";
    private static final String T_GROUP = "ChatGroup";
    private static final String T_MEMBER = "GroupMember";
    private static final String T_MESSAGE = "Message";
    private static final String T_NEW_MESSAGE = "NewMessage";
    private static final String T_MEDIA = "Media";
    private static final String T_STICKER_PACK = "StickerPack";

    /**
     * volatile lets the double-checked read in getInstance see a fully built helper on any thread.
     */
    private static volatile FriendRepository instance;

    private final FriendDao friendDao = new FriendDao();
    private final GroupDao groupDao = new GroupDao();
    private final GroupMemberDao groupMemberDao = new GroupMemberDao();
    private final MessageDao messageDao = new MessageDao();
    private final MediaDao mediaDao = new MediaDao();

    /**
     * Private, so getInstance is the only place a helper is created.
     */
    private FriendRepository(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static FriendRepository getInstance() {
        // The unlocked check keeps later calls lock-free; the second check inside the lock stops
        // two threads that both saw null from each building a helper.
        if (instance == null) {
            synchronized (FriendRepository.class) {
                if (instance == null) {
                    instance = new FriendRepository(AppContext.get());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UserId is UNIQUE, so FriendDao's update by UserId touches at most one row; IsBlocked and
        // IsFollowing hold 0 or 1 and FriendDao.read turns any non-zero value into true.
        db.execSQL("CREATE TABLE " + T_USER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER UNIQUE, Jid TEXT, DisplayName TEXT, Avatar TEXT, IsBlocked INTEGER DEFAULT 0, IsFollowing INTEGER DEFAULT 0)");
        // GroupId is UNIQUE and holds the server id that GroupDao.saveGroup matches on; IsOfficial
        // separates the broadcast room from the user's rooms.
        db.execSQL("CREATE TABLE " + T_GROUP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, GroupId INTEGER UNIQUE, GroupType TEXT, DisplayName TEXT, Jid TEXT, Avatar TEXT, AvatarAlbumId TEXT, LastModified INTEGER DEFAULT 0, NumberOfMember INTEGER DEFAULT 0, LastRead INTEGER DEFAULT 0, LastMsg TEXT, isDisabled INTEGER DEFAULT 0, isNotificationDisabled INTEGER DEFAULT 0, LastDeleteChatTime INTEGER DEFAULT 0, DraftText TEXT, ChatAlbumId TEXT, HiddenAlbumId TEXT, MessageRequestStatus TEXT, IsOwner INTEGER DEFAULT 0, IsOfficial INTEGER DEFAULT 0)");
        // The composite primary key is what lets addMember's CONFLICT_IGNORE skip a member already
        // in the room.
        db.execSQL("CREATE TABLE " + T_MEMBER + " (GroupId INTEGER, UserId INTEGER, PRIMARY KEY (GroupId, UserId))");
        // MessageId is UNIQUE, which is what MessageDao.insert's CONFLICT_REPLACE matches on;
        // GroupId is TEXT here, while the group and member tables keep it as INTEGER.
        db.execSQL("CREATE TABLE " + T_MESSAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, MessageId TEXT UNIQUE, GroupId TEXT, SenderId TEXT, MessageType TEXT, Content TEXT, SendTime INTEGER DEFAULT 0, Status TEXT)");
        // Only the raw packet text and an autoincrement id are kept; the id gives queryNewMessages
        // the arrival order.
        db.execSQL("CREATE TABLE " + T_NEW_MESSAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Content TEXT)");
        // MediaId as primary key lets MediaDao.insert's CONFLICT_REPLACE overwrite a medium saved
        // again; the whole object is kept as JSON.
        db.execSQL("CREATE TABLE " + T_MEDIA + " (MediaId INTEGER PRIMARY KEY, AlbumId TEXT, Json TEXT)");
        db.execSQL("CREATE TABLE " + T_STICKER_PACK + " (PackId INTEGER PRIMARY KEY, PackName TEXT, isShowed INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : new String[]{T_USER, T_GROUP, T_MEMBER, T_MESSAGE, T_NEW_MESSAGE, T_MEDIA, T_STICKER_PACK}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    public static FriendDao getFriendDao() {
        return getInstance().friendDao;
    }

    public static GroupDao getGroupDao() {
        return getInstance().groupDao;
    }

    public static GroupMemberDao getGroupMemberDao() {
        return getInstance().groupMemberDao;
    }

    public static MessageDao getMessageDao() {
        return getInstance().messageDao;
    }

    public static MediaDao getMediaDao() {
        return getInstance().mediaDao;
    }

    // ---- shortcuts the pages use --------------------------------------------------------

    public Group findGroupByJid(String jid) {
        return groupDao.findGroupByJid(jid);
    }

    /**
     * The id arrives as a string and is bound as text; SQLite applies the INTEGER column's
     * affinity to the bound value, so "42" matches a stored 42.
     */
    public Group getGroup(String groupId) {
        return groupDao.getGroup(groupId);
    }

    /**
     * Inserts the room when it is not stored yet, and afterwards group.id equals its server id.
     */
    public void updateGroup(Group group) {
        groupDao.saveGroup(group);
    }

    public List<Long> getMemberIds(Long groupId) {
        return groupMemberDao.getMemberIds(groupId);
    }

    /**
     * Also matches a user id given as a string, because getFriend checks both columns.
     */
    public Friend findFriendByJid(String jid) {
        return friendDao.getFriend(jid);
    }

    /** Stores an uploaded medium. */
    public void save(MediaDatabase media) {
        mediaDao.insert(media);
    }

    /** Writes the given columns of a sticker pack, adding the pack when it is new. */
    public void updateStickerPack(long packId, StickerPackObj pack, List<String> columns) {
        ContentValues values = pack.toContentValues(columns);
        values.put("PackId", packId);
        // The CONFLICT_IGNORE insert adds a row only when the PackId is new; the update after it
        // writes the listed columns either way, so an existing pack keeps the columns not in the
        // list.
        getWritableDatabase().insertWithOnConflict(T_STICKER_PACK, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        getWritableDatabase().update(T_STICKER_PACK, values, "PackId=?", new String[]{String.valueOf(packId)});
    }

    /** Keeps a received packet (XML) that is handled at the next init. */
    public void insertNewMessage(String packetXml) {
        ContentValues values = new ContentValues();
        values.put("Content", packetXml);
        getWritableDatabase().insert(T_NEW_MESSAGE, null, values);
    }

    /** The kept packets, oldest first, as messages whose content is the packet; they are removed. */
    public List<MessageObj> queryNewMessages() {
        List<MessageObj> result = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        // Reading and deleting share one transaction: the delete takes effect only if the read
        // completed, and if anything throws, endTransaction rolls back and the packets stay queued
        // for the next call.
        db.beginTransaction();
        try {
            // Sorted by _id, so packets come back in the order they were queued.
            try (Cursor c = db.query(T_NEW_MESSAGE, new String[]{"Content"}, null, null, null, null, "_id")) {
                while (c.moveToNext()) {
                    MessageObj message = new MessageObj();
                    message.setContent(c.getString(0));
                    result.add(message);
                }
            }
            db.delete(T_NEW_MESSAGE, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /** Removes every stored row (logout). */
    public void clear() {
        // Empties the rows but keeps the tables and the schema version, unlike onUpgrade.
        SQLiteDatabase db = getWritableDatabase();
        for (String table : new String[]{T_USER, T_GROUP, T_MEMBER, T_MESSAGE, T_NEW_MESSAGE, T_MEDIA, T_STICKER_PACK}) {
            db.delete(table, null, null);
        }
    }

    /**
     * Each value goes through String.valueOf, e.g. args(42L, 7L) gives {"42", "7"}; a null value
     * becomes the text "null".
     */
    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    /**
     * placeholders(3) gives "?,?,?"; a count of 0 gives an empty string, which getFriendsByIds
     * never asks for because it returns early on an empty list.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    // ---- users ------------------------------------------------------------------------------

    public class FriendDao {
        /**
         * Columns are found by name with getColumnIndexOrThrow, so a cursor lacking any of them
         * throws instead of reading a wrong column.
         */
        private Friend read(Cursor c) {
            return new Friend(c.getLong(c.getColumnIndexOrThrow("_id")), c.getLong(c.getColumnIndexOrThrow("UserId")),
                    c.getString(c.getColumnIndexOrThrow("Jid")), c.getString(c.getColumnIndexOrThrow("DisplayName")),
                    c.getString(c.getColumnIndexOrThrow("Avatar")), c.getInt(c.getColumnIndexOrThrow("IsBlocked")) != 0,
                    c.getInt(c.getColumnIndexOrThrow("IsFollowing")) != 0);
        }

        private List<Friend> query(String selection, String[] selectionArgs) {
            List<Friend> result = new ArrayList<>();
            // A null projection reads all columns and no order is given, so when several rows
            // match, callers that take the first get whichever row SQLite returns first.
            try (Cursor c = getReadableDatabase().query(T_USER, null, selection, selectionArgs, null, null, null)) {
                while (c.moveToNext()) {
                    result.add(read(c));
                }
            }
            return result;
        }

        /** The user of the given user id or jid; null when not stored. */
        public Friend getFriend(String userIdOrJid) {
            // Casting UserId to text lets one string match either column: "42" finds the user with
            // UserId 42, and a jid string finds that Jid.
            List<Friend> found = query("CAST(UserId AS TEXT)=? OR Jid=?", args(userIdOrJid, userIdOrJid));
            return found.isEmpty() ? null : found.get(0);
        }

        public List<Friend> getAllFriends() {
            return query(null, null);
        }

        public List<Friend> getFriendsByIds(List<Long> userIds) {
            // A null or empty list returns a new empty list without querying.
            if (userIds == null || userIds.isEmpty()) {
                return new ArrayList<>();
            }
            return query("UserId IN (" + placeholders(userIds.size()) + ")", args(userIds.toArray()));
        }

        /**
         * The members of a chat room (by its server id); a member not stored as a user comes with its user id only
         * (no profile).
         */
        public List<Friend> getGroupMembers(long groupId) {
            // getMemberIds builds a fresh list, so removing from it below changes nothing in the
            // store.
            List<Long> memberIds = groupMemberDao.getMemberIds(groupId);
            List<Friend> members = getFriendsByIds(memberIds);
            for (Friend stored : members) {
                // Long.valueOf makes remove match by value; an int argument would remove by index
                // instead. Example: members {5, 9} with only 5 stored leaves {9}, which gets a
                // bare entry below.
                memberIds.remove(Long.valueOf(stored.userId));
            }
            for (Long userId : memberIds) {
                // The bare entry carries only the user id; stored users come first in the result,
                // then these entries in member-id order.
                Friend member = new Friend();
                member.userId = userId;
                members.add(member);
            }
            return members;
        }

        /** Adds the user or replaces all of its columns. */
        public void updateFriend(Friend friend) {
            ContentValues values = friend.selectedContentValues(Friend.allColumns);
            // Updates by UserId first and inserts only when no row had that user id.
            int rows = getWritableDatabase().update(T_USER, values, "UserId=?", args(friend.userId));
            if (rows == 0) {
                getWritableDatabase().insert(T_USER, null, values);
            }
        }

        /** Writes only the given columns of the user, adding it when it is new. */
        public void updateFriend(Friend friend, List<String> columns) {
            ContentValues values = friend.selectedContentValues(columns);
            int rows = getWritableDatabase().update(T_USER, values, "UserId=?", args(friend.userId));
            if (rows == 0) {
                // A new row is inserted with all columns, not only the listed ones, so it is
                // complete.
                getWritableDatabase().insert(T_USER, null, friend.selectedContentValues(Friend.allColumns));
            }
        }

        /** Writes one column of the user of the given id. */
        public void update(String userId, Friend friend, String column) {
            List<String> columns = new ArrayList<>();
            columns.add(column);
            // Matches on the given userId, not friend.userId, and only updates, so nothing happens
            // when that user is not stored.
            getWritableDatabase().update(T_USER, friend.selectedContentValues(columns), "UserId=?", args(userId));
        }
    }

    // ---- chat rooms ---------------------------------------------------------------------------

    public class GroupDao {
        private List<Group> query(String selection, String[] selectionArgs) {
            List<Group> result = new ArrayList<>();
            // Sorted by LastModified descending, so lists start with the latest-modified room and
            // first picks that room when several match.
            try (Cursor c = getReadableDatabase().query(T_GROUP, null, selection, selectionArgs, null, null, "LastModified DESC")) {
                while (c.moveToNext()) {
                    result.add(Group.fromCursor(c));
                }
            }
            return result;
        }

        private Group first(List<Group> groups) {
            return groups.isEmpty() ? null : groups.get(0);
        }

        /** The chat room of the given server id. */
        public Group getGroup(String groupId) {
            // GroupId is UNIQUE, so at most one row matches.
            return first(query("GroupId=?", args(groupId)));
        }

        public Group findGroupByJid(String jid) {
            // Jid has no UNIQUE constraint, so with several matches the latest-modified room is
            // returned.
            return first(query("Jid=?", args(jid)));
        }

        /** Adds the chat room or updates it (by server id); the group's id is its server id. */
        public void saveGroup(Group group) {
            saveGroup(group, false);
        }

        private void saveGroup(Group group, boolean official) {
            ContentValues values = group.toContentValues();
            if (official) {
                // Only the official path adds IsOfficial; the plain path writes just what
                // group.toContentValues holds.
                values.put("IsOfficial", true);
            }
            SQLiteDatabase db = getWritableDatabase();
            // update returns how many rows it changed; zero means the room is not stored, so it is
            // inserted.
            if (db.update(T_GROUP, values, "GroupId=?", args(group.groupId)) == 0) {
                db.insert(T_GROUP, null, values);
            }
            // After saving, group.id holds the server id, e.g. groupId 42 gives id 42;
            // ChatListHandler.prepareGroup skips rooms whose id is not positive.
            group.id = group.groupId;
        }

        public void deleteGroup(String groupId) {
            // The room's members go with it; its messages do not, and ChatListHandler.removeGroup
            // removes them through MessageDao.deleteMessages.
            getWritableDatabase().delete(T_GROUP, "GroupId=?", args(groupId));
            getWritableDatabase().delete(T_MEMBER, "GroupId=?", args(groupId));
        }

        /** The official (broadcast) chat room; null when none is stored. */
        public Group getOfficialGroup() {
            return first(query("IsOfficial=1", null));
        }

        public void saveOfficialGroup(Group group) {
            saveGroup(group, true);
        }

        /** The rooms the user chats in (not the official one). */
        public List<Group> getUserChatGroups() {
            // Rooms whose IsOfficial is 0, the column's default.
            return query("IsOfficial=0", null);
        }

        /** The rooms content can be shared to: the user's rooms whose request is not declined. */
        public List<Group> getShareGroups() {
            return query("IsOfficial=0 AND isDisabled=0", null);
        }
    }

    // ---- members ------------------------------------------------------------------------------

    public class GroupMemberDao {
        public List<Long> getMemberIds(long groupId) {
            List<Long> result = new ArrayList<>();
            try (Cursor c = getReadableDatabase().query(T_MEMBER, new String[]{"UserId"}, "GroupId=?", args(groupId), null, null, null)) {
                while (c.moveToNext()) {
                    result.add(c.getLong(0));
                }
            }
            return result;
        }

        public void addMember(long groupId, long userId) {
            ContentValues values = new ContentValues();
            values.put("GroupId", groupId);
            values.put("UserId", userId);
            // CONFLICT_IGNORE makes adding a member already in the room a no-op.
            getWritableDatabase().insertWithOnConflict(T_MEMBER, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }

        public void removeMember(long groupId, long userId) {
            getWritableDatabase().delete(T_MEMBER, "GroupId=? AND UserId=?", args(groupId, userId));
        }

        /** Removes a member of the room of the given server id. */
        public void delete(long groupId, long userId) {
            removeMember(groupId, userId);
        }
    }

    // ---- messages -----------------------------------------------------------------------------

    public class MessageDao {
        /** Adds the message or replaces the stored one of the same id. */
        public void insert(MessageObj message) {
            // CONFLICT_REPLACE deletes the stored row with the same MessageId and inserts a new
            // one, so the row id can change; the returned id, -1 on failure, is written back to
            // the message.
            long id = getWritableDatabase().insertWithOnConflict(T_MESSAGE, null, message.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            message.setId(id);
        }

        public MessageObj getMessage(String messageId) {
            try (Cursor c = getReadableDatabase().query(T_MESSAGE, null, "MessageId=?", args(messageId), null, null, null)) {
                // MessageId is UNIQUE, so this is the one match or null.
                return c.moveToFirst() ? MessageObj.fromCursor(c) : null;
            }
        }

        public List<MessageObj> getMessages(String groupId) {
            List<MessageObj> result = new ArrayList<>();
            // Sorted by SendTime ascending: oldest message first.
            try (Cursor c = getReadableDatabase().query(T_MESSAGE, null, "GroupId=?", args(groupId), null, null, "SendTime")) {
                while (c.moveToNext()) {
                    result.add(MessageObj.fromCursor(c));
                }
            }
            return result;
        }

        public int countByStatus(String status) {
            // COUNT(*) yields a row even when nothing matches; the moveToFirst check still falls
            // back to 0.
            try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + T_MESSAGE + " WHERE Status=?", args(status))) {
                return c.moveToFirst() ? c.getInt(0) : 0;
            }
        }

        /** Sets the status of the chat room's messages that have the old status. */
        public void setStatus(String groupId, String oldStatus, String newStatus) {
            ContentValues values = new ContentValues();
            values.put("Status", newStatus);
            // Only rows of that room whose status equals oldStatus change; rows of other rooms or
            // other statuses stay as they are.
            getWritableDatabase().update(T_MESSAGE, values, "GroupId=? AND Status=?", args(groupId, oldStatus));
        }

        /** Removes the messages of the chat room. */
        public void deleteMessages(String groupId) {
            getWritableDatabase().delete(T_MESSAGE, "GroupId=?", args(groupId));
        }

        /** Removes the message of the id. */
        public void deleteMessage(String messageId) {
            getWritableDatabase().delete(T_MESSAGE, "MessageId=?", args(messageId));
        }

        /** Moves the messages of one chat room to another id. */
        public void replaceGroupId(String oldGroupId, String newGroupId) {
            ContentValues values = new ContentValues();
            values.put("GroupId", newGroupId);
            // Only messages move; the room row and its members stay under the old id.
            getWritableDatabase().update(T_MESSAGE, values, "GroupId=?", args(oldGroupId));
        }
    }

    // ---- media --------------------------------------------------------------------------------

    public class MediaDao {
        public void insert(MediaDatabase media) {
            ContentValues values = new ContentValues();
            values.put("MediaId", media.getMediaId());
            values.put("AlbumId", media.getAlbumId());
            // The JSON written here is what getMedia rebuilds the medium from.
            values.put("Json", media.toJson());
            getWritableDatabase().insertWithOnConflict(T_MEDIA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        /** The stored medium; null when not stored. */
        public MediaDatabase getMedia(long mediaId) {
            try (Cursor c = getReadableDatabase().query(T_MEDIA, new String[]{"Json"}, "MediaId=?", args(mediaId), null, null, null)) {
                if (!c.moveToFirst()) {
                    return null;
                }
                return new MediaDatabase(new JSONObject(c.getString(0)));
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
