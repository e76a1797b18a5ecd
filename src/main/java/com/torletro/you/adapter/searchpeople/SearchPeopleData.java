/*
 * Wraps either a friend or a group as one search entry with an id, a type tag, an avatar and a
 * display name, keeping the source object in data. The static from methods convert single objects
 * or whole lists in order. Equality uses id and type, and hashing uses id alone. The type tag
 * decides which class data is written and read back as, so writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.torletro.you.adapter.searchpeople;

import android.os.Parcel;
import android.os.Parcelable;

import com.torletro.you.database.Group;
import com.torletro.you.friends.Friend;

import java.util.ArrayList;
import java.util.List;

public class SearchPeopleData implements Parcelable {

    public enum Type { USER, GROUP }

    /**
     * General variables
     */
    public long id;
    /**
     * Decides the cast in writeToParcel: USER expects data to be a Friend and GROUP a Group, and a
     * mismatch throws ClassCastException.
     */
    public Type type;
    public String avatar;
    public String displayName;

    /**
     * Raw data
     */
    public Object data;

    /**
     * Create SearchPeopleData from a friend object.
     */
    public static SearchPeopleData fromFriend(Friend friend) {
        SearchPeopleData result = new SearchPeopleData();

        result.id = friend.userId;
        result.type = Type.USER;
        result.avatar = friend.avatar;
        result.displayName = friend.getDisplayName();
        result.data = friend;

        return result;
    }

    /**
     * Create list of the SearchPeopleData from list of the friend object.
     */
    public static List<SearchPeopleData> fromFriends(List<Friend> friends) {
        List<SearchPeopleData> result = new ArrayList<SearchPeopleData>();

        // A null list throws NullPointerException here, and an empty list gives an empty result.
        for (Friend friend : friends) {
            result.add(fromFriend(friend));
        }

        return result;
    }

    /**
     * Create SearchPeopleData from a group object.
     */
    public static SearchPeopleData fromGroup(Group group) {
        SearchPeopleData result = new SearchPeopleData();

        result.id = group.groupId;
        result.type = Type.GROUP;
        result.avatar = group.avatar;
        result.displayName = group.displayName;
        result.data = group;

        return result;
    }

    /**
     * Create list of the SearchPeopleData from list of the group object.
     */
    public static List<SearchPeopleData> fromGroups(List<Group> groups) {
        List<SearchPeopleData> result = new ArrayList<SearchPeopleData>();

        for (Group group : groups) {
            result.add(fromGroup(group));
        }

        return result;
    }

    @Override
    public boolean equals(Object object) {
        // Compares id and type, so a user and a group that share an id are not equal.
        return (object != null) &&
               (object instanceof SearchPeopleData) &&
               (this.id == ((SearchPeopleData)object).id) &&
               (this.type == ((SearchPeopleData)object).type);
    }

    @Override
    public int hashCode() {
        // Keeps only the low 32 bits of id and ignores type. It stays consistent with equals
        // because equal entries share an id. For example, ids 1 and 4294967297 both hash to 1.
        return (int)this.id;
    }

    @Override
    public String toString() {
        // Throws NullPointerException when data is null.
        StringBuffer sbf = new StringBuffer();
        sbf.append("{").append("\n")
           .append("  SearchPoepleData.id: " + this.id).append("\n")
           .append("  SearchPoepleData.type: " + this.type).append("\n")
           .append("  SearchPoepleData.avatar: " + this.avatar).append("\n")
           .append("  SearchPoepleData.displayName: " + this.displayName).append("\n")
           .append("  SearchPoepleData.data: " + this.data.toString()).append("\n")
           .append("}");
        return sbf.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        // The type is written by its enum name so that valueOf can restore it; a null type throws
        // here.
        parcel.writeString(this.type.toString());
        parcel.writeString(this.avatar);
        parcel.writeString(this.displayName);

        if (Type.USER.equals(this.type)) {
            parcel.writeParcelable((Friend)this.data, flags);

        } else if (Type.GROUP.equals(this.type)) {
            parcel.writeParcelable((Group)this.data, flags);
        }
    }

    public static final Creator<SearchPeopleData> CREATOR = new Creator<SearchPeopleData>() {
        @Override
        public SearchPeopleData createFromParcel(Parcel parcel) {
            return new SearchPeopleData(parcel);
        }

        @Override
        public SearchPeopleData[] newArray(int size) {
            return new SearchPeopleData[size];
        }
    };

    public SearchPeopleData(Parcel parcel) {
        this.id = parcel.readLong();
        // valueOf throws IllegalArgumentException unless the string is exactly USER or GROUP, so
        // reads must follow the write order.
        this.type = Type.valueOf(parcel.readString());
        this.avatar = parcel.readString();
        this.displayName = parcel.readString();

        if (Type.USER.equals(this.type)) {
            this.data = parcel.readParcelable(Friend.class.getClassLoader());

        } else if (Type.GROUP.equals(this.type)) {
            this.data = parcel.readParcelable(Group.class.getClassLoader());
        }
    }

    /**
     * Defaults to a USER entry with id 0, empty strings and a new Friend. Data is therefore
     * non-null, and the USER cast in writeToParcel holds until fields are replaced.
     */
    public SearchPeopleData() {
        this.id = 0L;
        this.type = Type.USER;
        this.avatar = "";
        this.displayName = "";
        this.data = new Friend();
    }
}
