/*
 * Holds one contact record, converts it to ContentValues keyed by column name, and passes it
 * between components through a Parcel. Equality and hashing depend on userId alone, so two records
 * with the same user id but different names are equal. The parcel form carries userId,
 * displayName, avatar, jid and the two flags in a fixed order, but not rowId, so a record rebuilt
 * from a Parcel has rowId 0. Two nested comparators sort lists either by locale-aware display name
 * or by descending user id.
 */
package com.torletro.you.friends;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Friend implements Parcelable {
    /**
     * rowId is written as "_id" by toContentValues and copied by copyFrom, but it is not part of
     * the parcel form.
     */
    private long rowId;
    public long userId;
    private String displayName;
    public String avatar;
    public String jid;
    public boolean isBlocked;
    public boolean isFollowing;

    public String getDisplayName() {
        return displayName;
    }

    public Friend(long rowId_, long userId_, String jid_, String displayName_, String avatar_, boolean isBlocked_, boolean isFollowing_) {
        this.rowId = rowId_;
        this.userId = userId_;
        this.displayName = displayName_;
        this.avatar = avatar_;
        this.jid = jid_;
        this.isBlocked = isBlocked_;
        this.isFollowing = isFollowing_;
    }

    /**
     * These names match the keys that selectedContentValues recognizes; allColumns adds the two
     * flag columns to the basic four.
     */
    public static List<String> basicColumns = Arrays.asList(
            "UserId",
            "Jid",
            "DisplayName",
            "Avatar");

    public static List<String> allColumns = Arrays.asList(
            "UserId",
            "Jid",
            "DisplayName",
            "Avatar",
            "IsBlocked",
            "IsFollowing");

    public boolean hasUserId() {
        // A userId of 0 means no id is known; the no-argument constructor starts at 0.
        return userId != 0;
    }

    /**
     * Whether the user's profile has been read (a display name is known); members stored from a
     * member list alone have none yet.
     */
    public boolean hasProfile() {
        return displayName != null && !displayName.isEmpty();
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // "_id" appears only in this full form, because selectedContentValues has no branch for
        // it.
        values.put("_id", rowId);
        values.put("UserId", userId);
        values.put("Jid", jid);
        values.put("DisplayName", displayName);
        values.put("Avatar", avatar);
        values.put("IsBlocked", isBlocked);
        values.put("IsFollowing", isFollowing);

        return values;
    }


    public ContentValues columnContentValues(String key) {
        // A null or empty key returns empty values; an unknown key also returns empty values,
        // because selectedContentValues ignores it.
        if(key == null || key.isEmpty())
            return new ContentValues();

        List<String> selectedKeys = new ArrayList<>();
        selectedKeys.add(key);
        return selectedContentValues(selectedKeys);
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        if(Friend.class != obj.getClass())
            return false;
        Friend other = (Friend) obj;
        // Only userId decides equality, and hashCode hashes the same field, so equal records
        // always share a hash.
        if(userId != other.userId)
            return false;
        return true;
    }

    /**
     * Get the selected key value in ContentValues
     * @param selectedKeys selected column names, other invalid column would be reject
     * @return ContentValues of the selected existed columns.
     */
    public ContentValues selectedContentValues(List<String> selectedKeys) {
        if(selectedKeys == null)
            return new ContentValues();

        ContentValues values = new ContentValues();
        // Null, empty and unrecognized keys are skipped without error, and a repeated key just
        // overwrites the same entry; for ["Jid", "Foo", "Jid"] the result holds one entry, Jid.
        for(String key : selectedKeys) {
            if(key == null || key.isEmpty())
                continue;

            if(key.equals("UserId"))
                values.put("UserId", userId);
            else if(key.equals("Jid"))
                values.put("Jid", jid);
            else if(key.equals("DisplayName"))
                values.put("DisplayName", displayName);
            else if(key.equals("Avatar"))
                values.put("Avatar", avatar);
            else if(key.equals(("IsBlocked")))
                values.put("IsBlocked", isBlocked);
            else if(key.equals(("IsFollowing")))
                values.put("IsFollowing", isFollowing);
        }
        return values;
    }

    /**
     * src must not be null; every field is copied, including rowId, which the parcel path leaves
     * out.
     */
    public void copyFrom(Friend src) {
        this.rowId = src.rowId;
        this.userId = src.userId;
        this.displayName = src.displayName;
        this.avatar = src.avatar;
        this.jid = src.jid;
        this.isBlocked = src.isBlocked;
        this.isFollowing = src.isFollowing;
    }

    public static class DisplayNameComparator implements Comparator<Friend> {
        private final Collator collator;

        public DisplayNameComparator() {
            // The collator uses the default locale at the moment the comparator is constructed.
            this.collator = Collator.getInstance();
        }

        @Override
        public int compare(Friend o1, Friend o2) {
            // A null display name is compared as an empty string rather than being passed to the
            // collator as null.
            return collator.compare(o1.getDisplayName() == null ? "" : o1.getDisplayName(),
                    o2.getDisplayName() == null ? "" : o2.getDisplayName());
        }

    }

    public static class UserIdDescComparator implements Comparator<Friend> {
        @Override
        public int compare(Friend o1, Friend o2) {
            // This returns a positive value when o1 has the smaller id, so larger ids sort first;
            // for ids 5 and 9 it returns 1, which places 9 ahead of 5. Explicit comparisons avoid
            // the overflow that subtracting two longs and casting the result to int could cause.
            if (o1.userId < o2.userId)
                return 1;
            else if (o1.userId > o2.userId)
                return -1;
            else
                return 0;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // XOR with the shifted value folds the high 32 bits into the low ones, so the whole long
        // affects the hash; for userId 1 the result is 31 + 1 = 32.
        result = prime * result + (int) (userId ^ (userId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("{").append("\n");
        sbuf.append("  friend.userId: " + userId).append("\n");
        sbuf.append("  friend.displayName: " + displayName).append("\n");
        sbuf.append("  friend.avatar: " + avatar).append("\n");
        sbuf.append("  friend.jid: " + jid).append("\n");
        sbuf.append("  friend.isBlocked: " + isBlocked).append("\n");
        sbuf.append("  friend.isFollowing: " + isFollowing).append("\n");
        sbuf.append("}");

        return sbuf.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly; each
        // boolean is written as one byte.
        dest.writeLong(userId);
        dest.writeString(displayName);
        dest.writeString(avatar);
        dest.writeString(jid);
        dest.writeByte((byte) (isBlocked ? 1 : 0));
        dest.writeByte((byte) (isFollowing ? 1:0));
    }

    public Friend() {
        userId = 0;
        // Strings start empty rather than null, so hasProfile returns false for a new instance.
        displayName = "";
        avatar = "";
        jid = "";
        isBlocked = false;
        isFollowing = false;
    }

    public Friend(Parcel in) {
        userId = in.readLong();
        displayName = in.readString();
        avatar = in.readString();
        jid = in.readString();

        // Any nonzero byte is read back as true.
        isBlocked = in.readByte() != 0;

        isFollowing = in.readByte() != 0;
    }

    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };

}
