package com.torletro.you.chat;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.torletro.you.UserSession;
import com.torletro.you.database.Group;
import com.torletro.you.database.MediaDatabase;
import com.torletro.you.database.MessageObj;

import org.apache.commons.io.FileUtils;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * Builds chat messages: the JSON content of photo, video and post messages (their properties, see
 * MessageObj), new outgoing MessageObjs, and the XMPP stanza that carries a message to its chat
 * room. Also saves chat media into the device's public folders.
 */
public final class ChatUtility {

    /** Attribute names of a shared post (as ExtensionProviderUtils.buildPostSource writes them). */
    private static final String[] POST_ATTRIBUTES = {
            "postId", "postThumbnail", "postSourceUrl", "postTitle", "postType", "authorThumbnail",
            "authorUserId", "authorName", "category", "width", "height", "likeCount", "replyCount",
            "circleInCount", "postCreateTime"
    };
    private static final String MEDIA_FOLDER = "YouChat";
    private static final int DOWNLOAD_TIMEOUT_MS = 30 * 1000;

    private ChatUtility() {
    }

    private static void putIfNotNull(JSONObject json, String key, String value) {
        if (value != null) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                // a String value under a non-null key cannot fail
            }
        }
    }

    /**
     * The content of a video message. A local video gives its path, store id, uri and size; a video
     * already on the server gives its mediaId. Null arguments are left out.
     */
    public static String generateVideoContent(String videoPath, String videoId, String mediaId, String duration,
                                              String videoThumbPath, String displayName, String videoUri,
                                              String width, String height, String size) {
        JSONObject json = new JSONObject();
        putIfNotNull(json, "videoPath", videoPath);
        putIfNotNull(json, "videoId", videoId);
        putIfNotNull(json, "mediaId", mediaId);
        putIfNotNull(json, "duration", duration);
        putIfNotNull(json, "videoThumbPath", videoThumbPath);
        putIfNotNull(json, "displayName", displayName);
        putIfNotNull(json, "videoUri", videoUri);
        putIfNotNull(json, "width", width);
        putIfNotNull(json, "height", height);
        putIfNotNull(json, "size", size);
        return json.toString();
    }

    /**
     * The content of a photo message: the local image path ("imageItem"), its media store id
     * ("imageId") and the server's media id ("mediaId", "-1" until uploaded). Null arguments are
     * left out.
     */
    public static String generateShareMediaContent(String imagePath, String imageId, String mediaId) {
        JSONObject json = new JSONObject();
        putIfNotNull(json, "imageItem", imagePath);
        putIfNotNull(json, "imageId", imageId);
        putIfNotNull(json, "mediaId", mediaId);
        return json.toString();
    }

    /**
     * The content of a shared Beauty Circle post. The post comes as a JSON object whose members
     * become the message's properties; any other text is kept as the message's text.
     */
    public static String generatePostContent(String post) {
        if (post != null && post.trim().startsWith("{")) {
            try {
                return new JSONObject(post).toString();
            } catch (JSONException e) {
                // not a JSON object: kept as text below
            }
        }
        JSONObject json = new JSONObject();
        putIfNotNull(json, "text", post != null ? post : "");
        return json.toString();
    }

    /** A new outgoing message of the user to the chat room: a new packet id, sent now. */
    public static MessageObj generateMessage(String groupId, MessageObj.MessageType type, String content) {
        MessageObj message = new MessageObj(groupId, type, content);
        message.setMessageId(newPacketId());
        message.setSenderId(String.valueOf(UserSession.getInstance().getUserId()));
        message.setSendTime(new Date());
        return message;
    }

    static String newPacketId() {
        return UUID.randomUUID().toString();
    }

    /** Photo and video messages carry a medium that is uploaded before the message is sent. */
    public static boolean isMediaMessage(MessageObj message) {
        if (message == null) {
            return false;
        }
        MessageObj.MessageType type = message.getMessageType();
        return type == MessageObj.MessageType.Photo || type == MessageObj.MessageType.Video;
    }

    /**
     * The stanza that carries the message to the chat room's jid: a "chat" message for a one-to-one
     * ("Dual") room, "groupchat" otherwise, with the message's id as packet id (a new one when the
     * message has none). Text is the body; a photo, video or post goes in its extension element
     * ("media", "video", "post" as ExtensionProviderUtils reads them).
     */
    public static Message createPacket(String groupType, String jid, MessageObj message) {
        AdvancedMessage packet = new AdvancedMessage();
        packet.setTo(jid);
        packet.setType(Group.TYPE_DUAL.equals(groupType) ? Message.Type.chat : Message.Type.groupchat);
        String id = message.getMessageId();
        packet.setPacketID(id != null ? id : newPacketId());
        MessageObj.MessageType type = message.getMessageType();
        if (type == MessageObj.MessageType.Photo) {
            packet.setBody("");
            packet.addExtension(mediaElement("media", "U", "Photo", message, new String[]{"description"}));
        } else if (type == MessageObj.MessageType.Video) {
            packet.setBody("");
            packet.addExtension(mediaElement("video", "urn:xmpp:video:0", "Video", message, new String[]{"duration"}));
        } else if (type == MessageObj.MessageType.BCPost) {
            XmlElement post = new XmlElement("post", "urn:xmpp:post:0");
            for (String name : POST_ATTRIBUTES) {
                String value = message.getProperty(name);
                if (value != null) {
                    post.setAttribute(name, value);
                }
            }
            String text = message.getProperty("text");
            packet.setBody(text != null ? text : "");
            packet.addExtension(post);
        } else {
            packet.setBody(message.getText() != null ? message.getText() : "");
        }
        return packet;
    }

    private static XmlElement mediaElement(String name, String namespace, String mediaType, MessageObj message, String[] extra) {
        XmlElement element = new XmlElement(name, namespace);
        element.setAttribute("mediaType", mediaType);
        List<String> names = new ArrayList<>();
        names.add("mediaId");
        names.add("albumId");
        names.add("thumbnail");
        names.add("original");
        names.add("width");
        names.add("height");
        for (String n : extra) {
            names.add(n);
        }
        for (String n : names) {
            String value = message.getProperty(n);
            if (value != null) {
                element.setAttribute(n, value);
            }
        }
        return element;
    }

    /**
     * Saves the media into the device's public Pictures (photos) or Movies (videos) folder, from the
     * local copy when there is one, else downloaded from the server's original, and lets the media
     * scanner know. Runs on the io scheduler; fails on the first medium that cannot be saved.
     */
    public static Completable saveMedia(Activity activity, final Collection<MediaDatabase> media) {
        final Context context = activity.getApplicationContext();
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                List<String> saved = new ArrayList<>();
                for (Iterator<MediaDatabase> it = media.iterator(); it.hasNext(); ) {
                    saved.add(saveOne(it.next()).getAbsolutePath());
                }
                MediaScannerConnection.scanFile(context, saved.toArray(new String[0]), null, null);
            }
        }).subscribeOn(Schedulers.io());
    }

    private static File saveOne(MediaDatabase medium) throws IOException {
        boolean video = "video".equalsIgnoreCase(medium.getMediaType());
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES), MEDIA_FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot make " + folder);
        }
        MediaDatabase.MediaInfo original = medium.getOriginal();
        File target = new File(folder, medium.getMediaId() + (video ? ".mp4" : ".jpg"));
        if (original != null && original.localPath != null && new File(original.localPath).exists()) {
            FileUtils.copyFile(new File(original.localPath), target);
        } else if (original != null && original.url != null) {
            FileUtils.copyURLToFile(new URL(original.url), target, DOWNLOAD_TIMEOUT_MS, DOWNLOAD_TIMEOUT_MS);
        } else {
            throw new IOException("medium " + medium.getMediaId() + " has no file");
        }
        return target;
    }
}
