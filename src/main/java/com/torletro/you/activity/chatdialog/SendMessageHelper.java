/*
 * Collects outgoing chat messages for one or more groups and sends them in one of two modes. New
 * messages are queued with the add and sendVideos methods. `send()` then stores each one unless
 * the recipient is blocked or the group declined, starts the send, queues photo and video uploads,
 * and reports to an optional listener. Forwarded messages are queued with `addForwardMessages`;
 * for each target group the server copies their media, local media records and files are
 * duplicated, and fresh messages are created and sent. The ack-wait and executor settings take
 * effect only if set before `send()` is called.
 */
package com.torletro.you.activity.chatdialog;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.torletro.you.FriendRepository;
import com.torletro.you.UserSession;
import com.torletro.you.chat.ChatMessageStore;
import com.torletro.you.chat.ChatUtility;
import com.torletro.you.chat.WaitAckThread;
import com.torletro.you.database.Group;
import com.torletro.you.database.MediaDatabase;
import com.torletro.you.database.MessageObj;
import com.torletro.you.friends.Friend;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.friends.RequestParam;
import com.torletro.you.pages.UploadMultipleChatMediaHelperQueue;
import com.torletro.you.pages.UploadUtils;
import com.torletro.you.pages.photoimport.ImageItem;
import com.torletro.you.pages.photoimport.VideoItem;
import com.torletro.you.utility.AppUtils;
import com.pf.common.AppContext;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageHelper implements Serializable {

    private static final String TAG = SendMessageHelper.class.getSimpleName();
    /**
     * Used by `InsertMessageTask` and `insertSendMessages`; `CopyMessageTask` uses `execute()`, so
     * it runs on AsyncTask's default serial executor instead of this one.
     */
    private Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
    /**
     * New messages in the order they were added; when non-empty this list also wins over the
     * forward lists in `send`, `getTargetGroups` and `getMessageIds`.
     */
    private List<SendItem> sendMessageObjList = new ArrayList<>();
    private List<Group> forwardGroupList = new ArrayList<>();
    private List<MessageObj> forwardMessageObjList = new ArrayList<>();
    private SendMessageListener mOnSendMessageListener;
    private Context mContextForWaitActService;
    private boolean mShowCompleteToast = false;
    private boolean mEnableWaitAckTask = false;
    private boolean mIsShareVideo = false;
    private boolean mIsSharePhoto = false;
    private boolean mIsSharePost = false;
    /**
     * Static, so it is shared by every instance; its value is sent as all three include flags of
     * copyMedia and passed to `copyToAlbum`.
     */
    private static boolean includeExtras = false;

    /**
     * Skips a null item or a missing file without any log or listener call; any exception is
     * printed and swallowed, so one bad video does not stop the `sendVideos` loop.
     */
    private void prepareVideoMessage(Group group, VideoItem videoItem) {
        if (videoItem == null) {
            return;
        }
        try {
            UploadUtils.log("Upload Performance", "0.1 sendVideo(videoPath); ==== start");
            String videoPath = videoItem.getPath();
            File file = new File(videoPath);
            if (file.exists()) {
                UploadUtils.log("Upload Performance", "0.1. generateVideoContent();");
                // The third argument is null here, while the forward path puts the copied media id
                // in that position.
                String content = ChatUtility.generateVideoContent(videoPath, String.valueOf(videoItem.getVideoId()), null, String.valueOf(videoItem.getDuration()),
                        videoItem.getThumbnailPath(), String.valueOf(videoItem.getDisplayName()), videoItem.getUri(),
                        String.valueOf(videoItem.getWidth()), String.valueOf(videoItem.getHeight()), String.valueOf(videoItem.getSize()));
                UploadUtils.log("Upload Performance", "0.1. generateMessage();");

                // The group is keyed by its numeric `groupId` rendered as a string; the item is
                // only queued, and nothing is stored until `send()` runs.
                MessageObj messageObj = ChatUtility.generateMessage(String.valueOf(group.groupId), MessageObj.MessageType.Video, content);
                UploadUtils.log("Upload Performance", "0.1 sendVoice(messageObj);");
                sendMessageObjList.add(new SendItem(group, messageObj));
            }
            UploadUtils.log("Upload Performance", "0.1 sendVoice(voicePath); ==== end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum ErrorType {
        USER_BLOCKED, NONE
    }

    /**
     * Non-static inner class pairing a target group with its message; `errorType` starts as NONE
     * and only `InsertMessageTask` changes it to USER_BLOCKED.
     */
    public class SendItem {
        public Group group;
        public MessageObj message;
        public ErrorType errorType = ErrorType.NONE;

        public SendItem(Group g, MessageObj m) {
            group = g;
            message = m;
        }
    }

    /**
     * Each notify method is a no-op when no listener has been set.
     */
    private void notifySendErrors(List<SendItem> sendItems) {
        if (mOnSendMessageListener != null) {
            mOnSendMessageListener.onSendErrors(sendItems);
        }
    }

    private void notifySendSuccess(List<SendItem> sendItems) {
        if (mOnSendMessageListener != null) {
            mOnSendMessageListener.onSendSuccess(sendItems);
        }
    }

    private void notifySending(List<SendItem> sendItems) {
        if (mOnSendMessageListener != null) {
            mOnSendMessageListener.onSending(sendItems);
        }
    }

    /**
     * Only Photo and Video messages are handed to the upload queue; any other type in the list is
     * passed over.
     */
    private void uploadMediaMessages(final List<SendItem> sendItems) {
        for (SendItem sendItem : sendItems) {
            if (sendItem.message.getMessageType() == MessageObj.MessageType.Photo) {
                uploadPhoto(sendItem.group, sendItem.message);
            } else if (sendItem.message.getMessageType() == MessageObj.MessageType.Video) {
                uploadVideo(sendItem.group, sendItem.message);
            }
        }
    }

    public interface SendMessageListener {
        void onSending(List<SendItem> sendItems);

        void onSendSuccess(List<SendItem> sendItems);

        void onSendErrors(List<SendItem> sendItems);
    }

    /**
     * Stores the queued messages in the background, then splits them on the main thread into
     * sends, uploads and blocked errors.
     */
    private class InsertMessageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            Thread.currentThread().setName("insert_messageObj");
            // Reads the shared list directly, so items should not be added while the task runs.
            for (SendItem sendItem : sendMessageObjList) {
                // A null friend, for example no entry for that jid, counts as not blocked.
                Friend f = FriendRepository.getFriendDao().getFriend(sendItem.group.jid);
                // A blocked friend or declined group marks that item USER_BLOCKED and skips its
                // insert; the loop goes on to check and insert the later items.
                if ((f != null && f.isBlocked) || "DECLINED".equals(sendItem.group.status)) {
                    sendItem.errorType = ErrorType.USER_BLOCKED;
                    continue;
                }
                // Only items that pass the blocked check are written to the message DAO; blocked
                // items are never stored.
                FriendRepository.getMessageDao().insert(sendItem.message);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            List<SendItem> userBlockedSendItems = new ArrayList<>();
            List<SendItem> insertSendItems = new ArrayList<>();
            List<SendItem> uploadSendItems = new ArrayList<>();
            // The media test comes before the error test. For example [Text ok, Photo, Text
            // blocked] gives insert=[Text ok], upload=[Photo], blocked=[Text blocked], and a
            // blocked Photo would still go to upload.
            for (int i = 0; i < sendMessageObjList.size(); i++) {
                SendItem sendItem = sendMessageObjList.get(i);
                boolean isMedia = ChatUtility.isMediaMessage(sendItem.message);
                if (isMedia) {
                    uploadSendItems.add(sendItem);
                } else {
                    if (ErrorType.NONE != sendItem.errorType) {
                        userBlockedSendItems.add(sendItem);
                    } else {
                        insertSendItems.add(sendItem);
                    }
                }
            }

            if (mEnableWaitAckTask) {
                // `getMessageIds` includes every queued item, blocked ones too.
                startWaitAckTask(getMessageIds());
            }
            // `onSending` comes first. `onSendSuccess` follows as soon as the background send has
            // been started, not after it ends, and the blocked errors are reported last.
            notifySending(insertSendItems);
            insertSendMessages(insertSendItems);
            uploadMediaMessages(uploadSendItems);
            notifySendSuccess(insertSendItems);
            notifySendErrors(userBlockedSendItems);
        }
    }

    /**
     * Wraps the single message in a one-element list so the bulk `sendMessages` call can be
     * reused.
     */
    private void insertMessage(String currentFriendId, MessageObj msgObj) {
        List<MessageObj> insertList = new ArrayList<>();
        insertList.add(msgObj);
        ChatMessageStore.getInstance().sendMessages(currentFriendId, insertList);
    }

    private void insertMessages(String currentFriendId, List<MessageObj> insertList) {
        ChatMessageStore.getInstance().sendMessages(currentFriendId, insertList);
    }

    private void insertSendMessages(final List<SendItem> items) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                for (int i = 0; i < items.size(); i++) {
                    // Flags only the last call. For 3 items the flags are false, false, true; an
                    // empty list makes no calls.
                    boolean isEnd = i == items.size() - 1;
                    SendItem sendItem = items.get(i);
                    ChatMessageStore.getInstance().sendMessage(sendItem.group.jid, sendItem.message, isEnd);
                }
                return null;
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Resets the upload state before queuing. A missing path or file logs and returns without
     * telling the listener.
     */
    private void uploadPhoto(Group group, MessageObj messageObj) {
        UploadUtils.log("Upload Performance", "0.2 sendPhoto(MessageObj); ==== start");
        if (messageObj == null) {
            return;
        }
        messageObj.uploadCompleted = false;
        messageObj.uploadProgress = 0;
        String imageUri = messageObj.getProperty("imageItem");
        String mediaIdString = messageObj.getProperty("imageId");
        if (imageUri == null) {
            UploadUtils.log(TAG, "[sendPhoto] Can't get image path");
            return;
        }

        File file = new File(imageUri);
        if (!file.exists()) {
            UploadUtils.log(TAG, "[sendPhoto] Image file is not exist.");
            return;
        }
        // The imageId property must parse as a long; `parseLong` throws on null or non-numeric
        // text, and nothing here catches it.
        long mediaId = Long.parseLong(mediaIdString);
        ImageItem imageItem = new ImageItem("", mediaId, "", imageUri, file.getName(),
                0, -1, "");
        UploadUtils.log("Upload Performance", "0.2 sendPhoto(MessageObj); ==== UploadMultipleChatMediaHelperQueue.addMedia()");
        // Uploads into the group's album; the jid identifies the chat the message belongs to.
        UploadMultipleChatMediaHelperQueue.getInstance().addPhoto(
                group.albumId, imageItem, messageObj, group.jid);
        UploadUtils.log("Upload Performance", "0.2 sendPhoto(MessageObj); ==== end");
    }

    private void uploadVideo(Group group, MessageObj messageObj) {
        UploadUtils.log("Upload Performance", "0.2. sendVideo(MessageObj); ==== start");
        if (messageObj == null) {
            return;
        }
        messageObj.uploadCompleted = false;
        messageObj.uploadProgress = 0;
        String albumId = group.albumId;

        String videoPath = messageObj.getProperty("videoPath");
        String videoUri = messageObj.getProperty("videoUri");
        // The duration, videoId, width and height properties must be numeric; `valueOf` throws
        // otherwise, and no catch surrounds these lines.
        long videoDuration = Long.valueOf(messageObj.getProperty("duration"));
        String videoThumbPath = messageObj.getProperty("videoThumbPath");
        long videoId = Long.valueOf(messageObj.getProperty("videoId"));
        String videoName = messageObj.getProperty("displayName");
        int width = Integer.valueOf(messageObj.getProperty("width"));
        int height = Integer.valueOf(messageObj.getProperty("height"));

        VideoItem videoItem = new VideoItem("", videoId, videoPath, videoUri, videoThumbPath,
                videoName, videoDuration, 0, false, width, height);
        UploadUtils.log("Upload Performance", "0.2 sendVoice(MessageObj); ==== UploadMultipleChatMediaHelperQueue.addMedia()");

        // Same queue as photos, keyed by the group's album and jid.
        UploadMultipleChatMediaHelperQueue.getInstance().addVideo(
                albumId, videoItem, messageObj, group.jid);
        UploadUtils.log("Upload Performance", "0.2. sendVoice(MessageObj); ==== end");
    }

    /**
     * Targets and message ids come from the current lists. The toast and share flags stay false
     * unless `enableWaitAckForShare` was called.
     */
    private void startWaitAckTask(ArrayList<String> messageIds) {
        ArrayList<Group> groupList = getTargetGroups();
        WaitAckThread waitAckThread = new WaitAckThread(groupList, messageIds);
        waitAckThread.setShowToast(mShowCompleteToast);
        waitAckThread.setPhoto(mIsSharePhoto);
        waitAckThread.setVideo(mIsShareVideo);
        waitAckThread.setPost(mIsSharePost);
        waitAckThread.start();
    }

    /**
     * Used on the forward path, so the ack waits on the ids of the new copies rather than on the
     * source messages.
     */
    private void waitAckForMessages(List<MessageObj> messageObjs) {
        ArrayList<String> messageIds = new ArrayList<>();
        for (MessageObj messageObj : messageObjs) {
            messageIds.add(messageObj.getMessageId());
        }
        startWaitAckTask(messageIds);
    }

    static String getTag() {
        return TAG;
    }

    /**
     * One task per target group; network calls and DB writes run in `doInBackground`, and the
     * resulting copies are sent in `onPostExecute`.
     */
    private class CopyMessageTask extends AsyncTask<Object, Integer, ArrayList<MessageObj>> {
        private Group group;

        public CopyMessageTask(Group g) {
            this.group = g;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Builds the message, swaps its generated id for the packet ID of a packet built for this
         * group's type and jid, and stores it. Media copies get status "3" before the insert.
         */
        private MessageObj createMessageCopy(Group group, MessageObj.MessageType type, String content) {
            MessageObj resultMessageObj;
            try {
                resultMessageObj = ChatUtility.generateMessage(String.valueOf(group.groupId), type, content);
                resultMessageObj.setMessageId(ChatUtility.createPacket(group.groupType, group.jid, resultMessageObj).getPacketID());
                if (ChatUtility.isMediaMessage(resultMessageObj)) {
                    resultMessageObj.setStatus("3");
                }
                FriendRepository.getMessageDao().insert(resultMessageObj);
            } catch (Exception e) {
                // Any exception yields null, which the caller leaves out of its list.
                resultMessageObj = null;
                e.printStackTrace();
            }
            return resultMessageObj;
        }

        /**
         * Returns null for a null group or an empty forward list; otherwise it returns one copy
         * per source message whose copy succeeded.
         */
        private ArrayList<MessageObj> copyMessages(Group group) {
            if (group == null) {
                return null;
            }
            if (forwardMessageObjList == null || forwardMessageObjList.size() == 0) {
                Log.d(getTag(), "[multipleMessageCopy] get sharedMediaMsgIdList null or zero");
                return null;
            }
            List<Long> sourcePhotoMediaIds = new ArrayList<>();
            List<Long> videoMediaIds = new ArrayList<>();
            List<MessageObj> coverMessageList = new ArrayList<>();
            ArrayList<MessageObj> resultMessageList = new ArrayList<>();
            // Collects photo and video media ids for the bulk copy requests; a missing or
            // unparseable id becomes -1 and is left out. Every message, whatever its type, still
            // goes on to the second loop.
            for (MessageObj messageObj : forwardMessageObjList) {
                MessageObj.MessageType type = messageObj.getMessageType();
                if (type == MessageObj.MessageType.Photo) {
                    long mediaId = NumberUtils.toLong(messageObj.getProperty("mediaId"), -1);
                    if (mediaId != -1) {
                        sourcePhotoMediaIds.add(mediaId);
                    }
                } else if (type == MessageObj.MessageType.Video) {
                    long mediaId = NumberUtils.toLong(messageObj.getProperty("mediaId"), -1);
                    if (mediaId != -1) {
                        videoMediaIds.add(mediaId);
                    }
                }
                coverMessageList.add(messageObj);
            }

            FriendsClient friendsClient = new FriendsClient();
            JSONObject photoCopyResults = null;
            JSONObject videoCopyResults = null;

            // share video
            if (videoMediaIds.size() > 0) {
                List<RequestParam> params = new ArrayList<>();
                params.add(new RequestParam("token", UserSession.getInstance().getToken()));
                for (int i = 0; i < videoMediaIds.size(); i++) {
                    params.add(new RequestParam("mediaId", String.valueOf(videoMediaIds.get(i))));
                }
                params.add(new RequestParam("albumId", group.albumId));
                params.add(new RequestParam("includeComments", String.valueOf(includeExtras)));
                params.add(new RequestParam("includeDescription", String.valueOf(includeExtras)));
                params.add(new RequestParam("includeMediaNotes", String.valueOf(includeExtras)));

                Pair<String, String> result = friendsClient.sendRequest("media", "copyMedia", params);
                String errorCode = result.first;
                String jsonStr = result.second;
                // Only a "200" code with parseable JSON sets the results. Otherwise the results
                // stay null, and the group's videos fall through with type None and null content.
                if (errorCode != null && errorCode.equals("200")) {
                    try {
                        videoCopyResults = new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        videoCopyResults = null;
                        Log.d(getTag(), "[media.copyMedia] parse error jsonStr=" + jsonStr);
                    }
                }
            }

            // share photo
            if (sourcePhotoMediaIds.size() > 0) {
                List<RequestParam> params = new ArrayList<>();
                params.add(new RequestParam("token", UserSession.getInstance().getToken()));
                for (int i = 0; i < sourcePhotoMediaIds.size(); i++) {
                    params.add(new RequestParam("mediaId", String.valueOf(sourcePhotoMediaIds.get(i))));
                }
                params.add(new RequestParam("albumId", group.albumId));
                params.add(new RequestParam("includeComments", String.valueOf(includeExtras)));
                params.add(new RequestParam("includeDescription", String.valueOf(includeExtras)));
                params.add(new RequestParam("includeMediaNotes", String.valueOf(includeExtras)));

                Pair<String, String> result = friendsClient.sendRequest("media", "copyMedia", params);
                String errorCode = result.first;
                String jsonStr = result.second;
                if (errorCode != null && errorCode.equals("200")) {
                    try {
                        photoCopyResults = new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        photoCopyResults = null;
                        Log.d(getTag(), "[media.copyMedia] parse error jsonStr=" + jsonStr);
                    }
                }
            }

            // Every message gets its own try, so a failure drops only that message's copy.
            for (MessageObj messageObj : coverMessageList) {
                MessageObj.MessageType type = messageObj.getMessageType();
                MediaDatabase mediaDatabase = null;
                try {
                    if (type == MessageObj.MessageType.Video && videoCopyResults != null) {
                        String mediaIdString = messageObj.getProperty("mediaId");
                        long mediaId = NumberUtils.toLong(mediaIdString, -1);
                        // The results are keyed by the old media id as a string, e.g. {"123":456}
                        // maps 123 to 456. A missing key makes `getLong` throw, which the catch
                        // below absorbs.
                        long newMediaId = videoCopyResults.getLong(String.valueOf(mediaId));
                        mediaDatabase = FriendRepository.getMediaDao().getMedia(mediaId).copyToAlbum(group.albumId, newMediaId, includeExtras);
                        // The copy's update time comes from the server clock, not the device
                        // clock.
                        mediaDatabase.setUpdateTime(new Date(FriendsClient.getServerTime()));
                        FriendRepository.getMediaDao().insert(mediaDatabase);
                    } else if (type == MessageObj.MessageType.Photo && photoCopyResults != null) {
                        String mediaIdString = messageObj.getProperty("mediaId");
                        long mediaId = NumberUtils.toLong(mediaIdString, -1);
                        long newMediaId = photoCopyResults.getLong(String.valueOf(mediaId));
                        mediaDatabase = FriendRepository.getMediaDao().getMedia(mediaId).copyToAlbum(group.albumId, newMediaId, includeExtras);
                        mediaDatabase.setUpdateTime(new Date(FriendsClient.getServerTime()));
                        FriendRepository.getMediaDao().insert(mediaDatabase);
                    }
                    // Duplicates the original local file under the new media id's path if the
                    // source exists and the target doesn't. On IOException the record keeps the
                    // old localPath.
                    if (mediaDatabase != null) {
                        String source_path = mediaDatabase.getOriginal().localPath;
                        if (source_path != null && !source_path.isEmpty()) {
                            File source_file = new File(source_path);
                            if (source_file.exists()) {
                                String newSourcePath = AppUtils.getMediaFilePath(AppContext.get(), String.valueOf(mediaDatabase.getMediaId()));
                                File newSourcePathFile = new File(newSourcePath);
                                if (!newSourcePathFile.exists()) {
                                    try {
                                        FileUtils.copyFile(source_file, newSourcePathFile);
                                        mediaDatabase.getOriginal().localPath = newSourcePath;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    // Type None with null content is what reaches `createMessageCopy` for an
                    // unlisted type or a media message whose copy failed.
                    MessageObj.MessageType newMessageType = MessageObj.MessageType.None;
                    String newMessageContext = null;
                    // Text, reply and post messages reuse their text unchanged; only media
                    // messages need new content.
                    if (type == MessageObj.MessageType.Text) {
                        newMessageType = MessageObj.MessageType.Text;
                        newMessageContext = messageObj.getText();
                    } else if (type == MessageObj.MessageType.ReplyText) {
                        newMessageType = MessageObj.MessageType.ReplyText;
                        newMessageContext = messageObj.getText();
                    } else if (type == MessageObj.MessageType.BCPost) {
                        newMessageType = MessageObj.MessageType.BCPost;
                        newMessageContext = messageObj.getText();
                    } else if (type == MessageObj.MessageType.Video) {
                        if (mediaDatabase != null) {
                            // Only the new media id, duration, thumbnail path and display name are
                            // carried over; the local path and the size fields are left null.
                            newMessageContext = ChatUtility.generateVideoContent(
                                    null,
                                    null,
                                    String.valueOf(mediaDatabase.getMediaId()),
                                    messageObj.getProperty("duration"),
                                    messageObj.getProperty("videoThumbPath"),
                                    messageObj.getProperty("displayName"),
                                    null,
                                    null,
                                    null,
                                    null
                            );
                            newMessageType = MessageObj.MessageType.Video;
                        }
                    } else if (type == MessageObj.MessageType.Photo) {
                        if (mediaDatabase != null) {
                            newMessageType = MessageObj.MessageType.Photo;
                            // The photo content refers only to the new media id, with no local
                            // path.
                            newMessageContext = ChatUtility.generateShareMediaContent(null, null, String.valueOf(mediaDatabase.getMediaId()));
                        }
                    }

                    MessageObj copiedMessage = createMessageCopy(group, newMessageType, newMessageContext);
                    if (copiedMessage != null) {
                        resultMessageList.add(copiedMessage);
                    }
                } catch (Exception e) {
                    // The exception is logged without its stack trace, and the loop goes on to the
                    // next message.
                    Log.d(getTag(), "[handleMultipleMessageCopy]");
                }

            }

            return resultMessageList;
        }

        @Override
        protected ArrayList<MessageObj> doInBackground(Object... params) {
            return copyMessages(group);
        }

        @Override
        protected void onPostExecute(ArrayList<MessageObj> messageObjs) {
            // The ack thread is started before the copies are handed to the message store.
            if (mEnableWaitAckTask) {
                waitAckForMessages(messageObjs);
            }
            if (messageObjs != null && messageObjs.size() > 0) {
                // Sent into the chat identified by this task's group jid.
                insertMessages(group.jid, messageObjs);
            } else {
                Log.d(getTag(), "[onMultipleMessageShare] Null or zero copy message");
            }
        }
    }

    /**
     * Only queues the messages; nothing is sent until `send()` is called.
     */
    public void sendVideos(Group group, List<VideoItem> items) {
        for (VideoItem item : items) {
            prepareVideoMessage(group, item);
        }
    }

    public ArrayList<Group> getTargetGroups() {
        // A HashSet removes repeated groups, using Group's equals and hashCode, so the returned
        // order is not the queue order.
        Set<Group> groups = new HashSet<>();
        if (!sendMessageObjList.isEmpty()) {
            for (SendItem sendItem : sendMessageObjList) {
                groups.add(sendItem.group);
            }
        } else {
            for (Group group : forwardGroupList) {
                groups.add(group);
            }
        }
        return new ArrayList<>(groups);
    }

    /**
     * Keeps the list order and any duplicates. On the forward path it returns the source message
     * ids, not those of the copies.
     */
    public ArrayList<String> getMessageIds() {
        ArrayList<String> messageIds = new ArrayList<>();
        if (!sendMessageObjList.isEmpty()) {
            for (SendItem sendItem : sendMessageObjList) {
                messageIds.add(sendItem.message.getMessageId());
            }
        } else {
            for (MessageObj messageObj : forwardMessageObjList) {
                messageIds.add(messageObj.getMessageId());
            }
        }
        return messageIds;
    }

    /**
     * Goes straight to the message store, with no blocked check, DAO insert or listener call.
     */
    public void insertSingleMessage(String currentFriendId, MessageObj msgObj) {
        insertMessage(currentFriendId, msgObj);
    }

    /**
     * New messages take precedence, and forwarding needs both forward lists to be non-empty.
     * Neither list is cleared here, so a second call sends the same items again.
     */
    public void send() {
        if (!sendMessageObjList.isEmpty()) {
            Log.d(TAG, "[send] start message.");
            new InsertMessageTask().executeOnExecutor(executor);
        } else if (!forwardGroupList.isEmpty() && !forwardMessageObjList.isEmpty()) {
            Log.d(TAG, "[send] forward message.");
            for (Group group : forwardGroupList) {
                (new CopyMessageTask(group)).execute();
            }
        }
    }

    /**
     * Call before `send()`; it does not affect `CopyMessageTask`.
     */
    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public void setOnSendMessageListener(SendMessageListener listener) {
        mOnSendMessageListener = listener;
    }

    /**
     * Turns on the ack thread and the completion toast, and records which kinds of content are
     * being shared.
     */
    public void enableWaitAckForShare(Context context, boolean isShareVideo, boolean isSharePhoto, boolean isSharePost) {
        mContextForWaitActService = context;
        mEnableWaitAckTask = true;
        mShowCompleteToast = true;
        mIsSharePhoto = isSharePhoto;
        mIsShareVideo = isShareVideo;
        mIsSharePost = isSharePost;
    }

    /**
     * Enables the ack thread but leaves the toast and share flags as they were.
     */
    public void enableWaitAckTask(Context context) {
        mContextForWaitActService = context;
        mEnableWaitAckTask = true;
    }

    /**
     * The send time is the device's current time at queuing, not at `send()`.
     */
    public void addMessage(Group group, MessageObj.MessageType messageType, String messageContext) {
        MessageObj messageObj = ChatUtility.generateMessage(String.valueOf(group.groupId), messageType, messageContext);
        messageObj.setSendTime(new Date());
        sendMessageObjList.add(new SendItem(group, messageObj));
    }

    /**
     * Appends to both lists; on `send()` every forward message goes to every group, e.g. 2 groups
     * × 3 messages gives 2 tasks of 3 copies each.
     */
    public void addForwardMessages(List<Group> groupList, List<MessageObj> messageObjs) {
        forwardGroupList.addAll(groupList);
        forwardMessageObjList.addAll(messageObjs);
    }

    /**
     * A missing file only logs and adds nothing.
     */
    public void addPhotoMessage(Group group, ImageItem imageItem) {
        UploadUtils.log("Upload Performance", "0.1 sendPhoto(ImageItem); ==== start");
        String imagePath = imageItem.getFilePath();
        File file = new File(imagePath);
        if (file.exists()) {
            // When extra info is present, the item is rebuilt through its JSON form and that
            // copy's extra info is reset to the default. If parsing fails, the caller's own item
            // has its extra info overwritten.
            if (imageItem.getExtraInfo() != null && !imageItem.getExtraInfo().isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(imageItem.toJson());
                    imageItem = new ImageItem(jsonObject);
                } catch (JSONException e) {
                    Log.d(TAG, Log.getStackTraceString(e));
                }
                imageItem.setExtraInfo(AppUtils.getDefaultExtraInfo());
            }
            String mediaIdString = String.valueOf(imageItem.getMediaId());
            UploadUtils.log("Upload Performance", "0.1 generateShareMediaContent();");
            String content = ChatUtility.generateShareMediaContent(imagePath, mediaIdString, "-1");
            UploadUtils.log("Upload Performance", "0.1 generateMessage();");
            MessageObj messageObj = ChatUtility.generateMessage(String.valueOf(group.groupId),
                    MessageObj.MessageType.Photo, content);
            UploadUtils.log("Upload Performance", "0.1 sendPhoto(messageObj);");
            sendMessageObjList.add(new SendItem(group, messageObj));
        } else {
            UploadUtils.log(TAG, "[sendPhoto] image is not exist");
        }
        UploadUtils.log("Upload Performance", "0.1 sendPhoto(ImageItem); ==== end");
    }

    /**
     * Each image is checked on its own, so missing files are skipped without stopping the rest.
     */
    public void addPhotoMessages(Group group, List<ImageItem> imageItemList) {
        for (ImageItem imageItem : imageItemList) {
            addPhotoMessage(group, imageItem);
        }
    }

    /**
     * The post text is wrapped by `generatePostContent` before being queued as a BCPost.
     */
    public void addPostMessage(Group group, String content) {
        String postContext = ChatUtility.generatePostContent(content);
        addMessage(group, MessageObj.MessageType.BCPost, postContext);
    }

    public void addTextMessage(Group group, String content) {
        addMessage(group, MessageObj.MessageType.Text, content);
    }
}
