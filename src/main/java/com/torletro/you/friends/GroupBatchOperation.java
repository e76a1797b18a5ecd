/*
 * Sends one group-update request per group and tracks every reply, keeping a loading dialog on
 * screen while requests are outstanding. Each request gets its own GroupActionCallback, which
 * records its group as finished or failed, reports that single result to the listener and then
 * calls checkAllFinished. When the success and failure counts together reach the number of groups,
 * the dialog is dismissed and the successful groups are handed to the listener. The listener is
 * read only when a reply arrives, so setListener should be called before one of the batch actions
 * starts.
 */
package com.torletro.you.friends;

import android.app.ProgressDialog;
import android.content.Context;

import com.torletro.you.ChatListHandler;
import com.torletro.you.database.Group;
import com.torletro.you.StringIds2;
import com.torletro.you.chat.ChatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper to batch process group updates
 */
public class GroupBatchOperation {

    private List<Group> groups = new ArrayList<>();
    /**
     * Holds the groups returned by the server on success, not the instances passed in.
     */
    private List<Group> finishedGroups = new ArrayList<>();
    private List<Group> failedGroups = new ArrayList<>();
    private Context context;
    private FriendsClient requestContext;
    private ProgressDialog progressDialog;
    private Listener listener;

    public GroupBatchOperation(Context cxt, FriendsClient requestContext, Group group) {
        this.context = cxt;
        this.groups.add(group);
        this.requestContext = requestContext;
    }

    public GroupBatchOperation(Context cxt, FriendsClient requestContext, List<Group> groups) {
        this.context = cxt;
        this.groups.addAll(groups);
        this.requestContext = requestContext;
    }

    /**
     * Check if all group actions are completed. If yes, hide loading progress and trigger complete callback.
     */
    private void checkAllFinished() {
        // A batch completes even when some requests fail: with 3 groups, 2 successes and 1 failure
        // give 2 + 1 == 3.
        if (finishedGroups.size() + failedGroups.size() == groups.size()) {
            dismissProgress();

            // notify group actions completed
            if (listener != null) {
                // Only successful groups are passed here. Failures were already reported one at a
                // time through onError.
                listener.onGroupsUpdated(finishedGroups);
            }
        }
    }

    /**
     * Send update message request approval / user blocked request to server.
     */
    private void updateGroupSettings(Group group, boolean approveMessageRequest, boolean blockUser) {
        long groupId = group.groupId;
        GroupActionCallback callback = new GroupActionCallback(group);
        // Null display name and notification flag leave those settings unchanged. One callback
        // object serves as both the result and the error handler.
        SocialApi.updateGroup(requestContext, groupId, null, null, approveMessageRequest, blockUser, callback, callback).start();
    }

    /**
     * Approve message requests of all groups.
     */
    public void approveMessageRequests() {
        progressDialog = ProgressDialog.show(context, "", context.getString(StringIds2.u_loading), true);
        for (Group group : groups) {
            updateGroupSettings(group, true, false);
        }
    }

    /**
     * Decline message requests of all groups.
     */
    public void declineMessageRequests() {
        progressDialog = ProgressDialog.show(context, "", context.getString(StringIds2.u_loading), true);
        for (Group group : groups) {
            // Both flags are sent as explicit false rather than null, so the server receives them.
            updateGroupSettings(group, false, false);
        }
    }

    /**
     * Block all selected group users.
     */
    public void blockGroups() {
        progressDialog = ProgressDialog.show(context, "", context.getString(StringIds2.u_loading), true);
        for (Group group : groups) {
            updateGroupSettings(group, false, true);
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onGroupsUpdated(List<Group> groups);
        void onGroupUpdated(Group group);
        void onError();
    }

    private class GroupActionCallback implements ApiRequest.ResultCallback, ApiRequest.ErrorCallback {

        private Group group;

        public GroupActionCallback(Group g) {
            this.group = g;
        }

        @Override
        public void onError(String message) {
            // Stores the original group, since a failed request returns no updated one.
            failedGroups.add(group);
            if (listener != null) {
                listener.onError();
            }
            checkAllFinished();
        }

        @Override
        public void onComplete(Object result) {
            // The cast matches the Group type that updateGroup requests.
            Group updatedGroup = (Group) result;
            finishedGroups.add(updatedGroup);
            // The chat list and chat are refreshed before the listener is told.
            ChatListHandler.refreshGroup(updatedGroup.groupId);
            ChatManager.getInstance().updateChat(updatedGroup.chatId);
            if (listener != null) {
                listener.onGroupUpdated(updatedGroup);
            }
            checkAllFinished();
        }
    }
}
