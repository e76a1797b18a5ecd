package com.torletro.you.utility;

import com.torletro.you.FriendRepository;
import com.torletro.you.database.MessageObj;

/**
 * Housekeeping of stored chat messages.
 */
public final class MessageUtils {

    private MessageUtils() {
    }

    /**
     * After a send batch: messages of the room still marked as uploading (their upload ended
     * without an answer) are marked unsent, so the chat offers to send them again.
     */
    public static void cleanUpGroup(String groupId) {
        FriendRepository.getMessageDao().setStatus(groupId, MessageObj.STATUS_UPLOADING, MessageObj.STATUS_FAILED);
    }
}
