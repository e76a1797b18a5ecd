package com.torletro.you.pages;

import com.torletro.you.FriendRepository;
import com.torletro.you.chat.ChatMessageStore;
import com.torletro.you.database.MediaDatabase;
import com.torletro.you.database.MessageObj;
import com.torletro.you.pages.photoimport.ImageItem;
import com.torletro.you.pages.photoimport.VideoItem;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Uploads the photos and videos of chat messages one after another. For each message an
 * UploadMediaHelper runs: once the thumbnail is on the server (step 2) the message is sent with
 * the uploaded medium, and once the original is there too (step 3) the message counts as
 * uploaded. A failed upload is started again up to the helper's retry limit; after that the
 * message is marked failed and the next one starts. The message's uploadProgress follows the
 * upload.
 */
public class UploadMultipleChatMediaHelperQueue {
    private static final String TAG = "UploadMediaHelperQueue";

    private static final UploadMultipleChatMediaHelperQueue INSTANCE = new UploadMultipleChatMediaHelperQueue();

    private final Queue<UploadMediaHelper> waiting = new ArrayDeque<>();
    private UploadMediaHelper running;

    public static UploadMultipleChatMediaHelperQueue getInstance() {
        return INSTANCE;
    }

    private UploadMultipleChatMediaHelperQueue() {
    }

    /** Queues the photo of the message for the chat room's album. */
    public void addPhoto(String albumId, ImageItem imageItem, MessageObj message, String chatId) {
        add(new UploadMediaHelper(albumId, imageItem, null, null, null, null, message, chatId));
    }

    /** Queues the video of the message for the chat room's album. */
    public void addVideo(String albumId, VideoItem videoItem, MessageObj message, String chatId) {
        add(new UploadMediaHelper(null, null, null, null, albumId, videoItem, message, chatId));
    }

    private synchronized void add(UploadMediaHelper helper) {
        helper.setCallback(listener);
        waiting.add(helper);
        startNext();
    }

    private synchronized void startNext() {
        if (running != null) {
            return;
        }
        running = waiting.poll();
        if (running != null) {
            UploadUtils.log(TAG, "[startNext] message " + running.getUploadId());
            running.resetRetryCount();
            running.startUpload();
        }
    }

    private synchronized void finish(UploadMediaHelper helper) {
        if (running == helper) {
            running = null;
        }
        startNext();
    }

    private static UploadUtils.UploadResultType resultOf(UploadMediaHelper helper) {
        return helper.getVideoItem() != null ? helper.getVideoResult() : helper.getPhotoResult();
    }

    /** Retries the upload while the retry limit allows; else marks the message failed. */
    private void retryOrFail(UploadMediaHelper helper) {
        helper.incrementRetryCount();
        if (helper.getRetryCount() <= helper.getMaxRetryCount()) {
            UploadUtils.log(TAG, "[retryOrFail] retry " + helper.getRetryCount() + " of " + helper.getUploadId());
            helper.startUpload();
            return;
        }
        MessageObj message = helper.getMessage();
        if (message != null) {
            message.setStatus(MessageObj.STATUS_FAILED);
            message.uploadCompleted = false;
            FriendRepository.getMessageDao().insert(message);
        }
        finish(helper);
    }

    /** Puts the uploaded medium into the message and sends it to the chat room. */
    private void sendMessage(UploadMediaHelper helper) {
        MessageObj message = helper.getMessage();
        if (message == null) {
            return;
        }
        MediaDatabase media = helper.getVideoItem() != null ? helper.getVideoMediaObj() : helper.getPhotoMediaObj();
        if (media != null) {
            message.setProperty("mediaId", String.valueOf(media.getMediaId()));
            message.setProperty("albumId", media.getAlbumId());
            if (media.getThumb() != null) {
                message.setProperty("thumbnail", media.getThumb().url);
            }
            if (media.getOriginal() != null) {
                message.setProperty("original", media.getOriginal().url);
            }
            if (media.getWidth() > 0) { // a video's answer has no size: the message keeps the clip's
                message.setProperty("width", String.valueOf(media.getWidth()));
                message.setProperty("height", String.valueOf(media.getHeight()));
            }
        }
        message.setStatus(null);
        FriendRepository.getMessageDao().insert(message);
        ChatMessageStore.getInstance().sendMessage(helper.getUploadTaskId(), message, true);
    }

    private final UploadMediaHelper.HelperListener listener = new UploadMediaHelper.HelperListener() {
        @Override
        public void onError(UploadMediaHelper helper) {
            // Step 1 ended: only a failure needs handling here.
            if (resultOf(helper) == UploadUtils.UploadResultType.STEP_1_FAIL) {
                retryOrFail(helper);
            }
        }

        @Override
        public void onStart(UploadMediaHelper helper) {
            // Step 2 ended: the thumbnail is on the server, so the message can be sent.
            UploadUtils.UploadResultType result = resultOf(helper);
            if (result == UploadUtils.UploadResultType.STEP_2_SUCCESS || result == UploadUtils.UploadResultType.STEP_3_SUCCESS) {
                sendMessage(helper);
            } else {
                retryOrFail(helper);
            }
        }

        @Override
        public void onProgress(UploadMediaHelper helper) {
            MessageObj message = helper.getMessage();
            if (message != null) {
                // Two parts are uploaded per message (thumbnail and original), 100 each.
                message.uploadProgress = Math.min(100, helper.getTotalFailCount() / 2);
            }
        }

        @Override
        public void onStep3Complete(UploadMediaHelper helper) {
            if (resultOf(helper) == UploadUtils.UploadResultType.STEP_3_SUCCESS) {
                MessageObj message = helper.getMessage();
                if (message != null) {
                    message.uploadProgress = 100;
                    message.uploadCompleted = true;
                }
                finish(helper);
            } else {
                retryOrFail(helper);
            }
        }
    };
}
