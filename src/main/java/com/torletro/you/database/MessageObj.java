package com.torletro.you.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One chat message as it is stored: its packet id, the chat (group) it belongs to, the sender,
 * the type, the content and the send status. The content of a text is the text; the content of
 * the other types is a JSON object whose members are the message's properties (mediaId, imageId,
 * videoPath, duration, ...). uploadCompleted / uploadProgress follow the upload of a media message
 * while it is on screen and are not stored.
 */
public class MessageObj implements Parcelable {

    public enum MessageType {
        None, Text, ReplyText, BCPost, Photo, Video
    }

    /** Status of a message whose media is still being uploaded. */
    public static final String STATUS_UPLOADING = "3";
    /** Status of a media message whose upload ended without the message being sent. */
    public static final String STATUS_FAILED = "4";

    private long id;
    private String messageId;
    private String groupId;
    private String senderId;
    private MessageType messageType = MessageType.None;
    private String content;
    private Date sendTime;
    private String status;
    private Map<String, String> properties;

    public boolean uploadCompleted = true;
    public int uploadProgress;

    public MessageObj() {
    }

    public MessageObj(String groupId, MessageType messageType, String content) {
        this.groupId = groupId;
        this.messageType = messageType != null ? messageType : MessageType.None;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        this.properties = null;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** The text a text-like message shows: its "text" property, else the content itself. */
    public String getText() {
        String text = getProperty("text");
        return text != null ? text : content;
    }

    /** One property of the content; null when absent or when the content is plain text. */
    public String getProperty(String name) {
        if (properties == null) {
            properties = parseProperties(content);
        }
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        if (properties == null) {
            properties = parseProperties(content);
        }
        properties.put(name, value);
        content = new JSONObject(properties).toString();
    }

    private static Map<String, String> parseProperties(String content) {
        Map<String, String> result = new HashMap<>();
        if (content == null || !content.trim().startsWith("{")) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(content);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                result.put(key, value == JSONObject.NULL ? null : String.valueOf(value));
            }
        } catch (JSONException e) {
            // plain text that starts with a brace: no properties
        }
        return result;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("MessageId", messageId);
        values.put("GroupId", groupId);
        values.put("SenderId", senderId);
        values.put("MessageType", messageType.name());
        values.put("Content", content);
        values.put("SendTime", sendTime != null ? sendTime.getTime() : 0L);
        values.put("Status", status);
        return values;
    }

    public static MessageObj fromCursor(Cursor cursor) {
        MessageObj message = new MessageObj();
        message.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        message.messageId = cursor.getString(cursor.getColumnIndexOrThrow("MessageId"));
        message.groupId = cursor.getString(cursor.getColumnIndexOrThrow("GroupId"));
        message.senderId = cursor.getString(cursor.getColumnIndexOrThrow("SenderId"));
        String type = cursor.getString(cursor.getColumnIndexOrThrow("MessageType"));
        message.messageType = type != null ? MessageType.valueOf(type) : MessageType.None;
        message.content = cursor.getString(cursor.getColumnIndexOrThrow("Content"));
        long time = cursor.getLong(cursor.getColumnIndexOrThrow("SendTime"));
        message.sendTime = time != 0 ? new Date(time) : null;
        message.status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(messageId);
        dest.writeString(groupId);
        dest.writeString(senderId);
        dest.writeString(messageType.name());
        dest.writeString(content);
        dest.writeLong(sendTime != null ? sendTime.getTime() : 0L);
        dest.writeString(status);
    }

    public static final Creator<MessageObj> CREATOR = new Creator<MessageObj>() {
        @Override
        public MessageObj createFromParcel(Parcel in) {
            MessageObj message = new MessageObj();
            message.id = in.readLong();
            message.messageId = in.readString();
            message.groupId = in.readString();
            message.senderId = in.readString();
            message.messageType = MessageType.valueOf(in.readString());
            message.content = in.readString();
            long time = in.readLong();
            message.sendTime = time != 0 ? new Date(time) : null;
            message.status = in.readString();
            return message;
        }

        @Override
        public MessageObj[] newArray(int size) {
            return new MessageObj[size];
        }
    };
}
