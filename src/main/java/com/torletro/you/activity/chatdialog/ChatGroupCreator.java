/*
 * Creates a chat group on the server for a list of member ids, optionally uploads a picture for
 * it, and reports the outcome to a CreateGroupListener. createGroup checks the members, shows a
 * progress dialog and starts the create request. GroupCreateCallback records the new group through
 * ChatListHandler, then either reports it at once or passes an image to prepareUpload and
 * uploadImage. After a finished upload, fetchGroup reloads the group so the listener gets the
 * server's copy. The image path, name and listener should be set before createGroup, because the
 * request and its callbacks read those fields.
 */
package com.torletro.you.activity.chatdialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.torletro.you.ChatListHandler;
import com.torletro.you.StringIds2;
import com.torletro.you.database.Group;
import com.torletro.you.friends.ApiRequest;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.friends.SocialApi;
import com.torletro.you.pages.UploadMediaHelper;
import com.torletro.you.pages.UploadUtils;
import com.torletro.you.pages.photoimport.ImageItem;
import com.torletro.you.utility.AppUtils;
import com.pf.common.AppContext;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatGroupCreator {
    private static final String LOG_TAG = "a";
    private Context context;
    private FriendsClient friendsManager;
    /**
     * createGroup deduplicates this same list in place, so the caller's list changes too.
     */
    private List<Long> memberIds;
    private String imagePath;
    private String groupName;
    /**
     * Set by createGroup and closed by dismissProgress; the same dialog is also given to
     * GroupCreateCallback, which closes it directly.
     */
    private ProgressDialog progressDialog;
    /**
     * May stay null, in which case notifyCreated and notifyFailed drop the result.
     */
    private CreateGroupListener listener;

    public ChatGroupCreator(Context context, FriendsClient friendsManager, List<Long> memberIds) {
        this.context = context;
        this.friendsManager = friendsManager;
        this.memberIds = memberIds;
    }

    /**
     * The upload is keyed by group.chatId, while the later fetch uses group.groupId.
     */
    private void uploadImage(Group group, ImageItem image) {
        UploadMediaHelper uploadMediaHelper = new UploadMediaHelper(group.chatId, image);
        uploadMediaHelper.setCallback(new UploadMediaHelper.HelperListener() {
            @Override
            public void onStart(UploadMediaHelper helper) {
                UploadUtils.UploadResultType result = helper.getPhotoResult();
                // A STEP_2_SMALL_FAIL seen at start shows the server error and closes the dialog.
                if (result.equals(UploadUtils.UploadResultType.STEP_2_SMALL_FAIL)) {
                    showServerError();
                    dismissProgress();
                }
            }

            @Override
            public void onStep3Complete(UploadMediaHelper helper) {
                UploadUtils.UploadResultType result = helper.getPhotoResult();
                // STEP_1_SUCCESS is treated as an intermediate state, so the dialog stays open and
                // nothing is reported yet.
                if (result.equals(UploadUtils.UploadResultType.STEP_1_SUCCESS)) {
                    //do nothing
                } else if (result.equals(UploadUtils.UploadResultType.STEP_3_SUCCESS)) {
                    // The listener is called later from GroupFetchCallback, once the refreshed
                    // group arrives.
                    fetchGroup(group);
                    dismissProgress();
                } else {
                    // Upload failures show a message, close the dialog and report the created
                    // group.
                    showServerError();
                    dismissProgress();
                    AppContext.runOnUiThread(() -> notifyCreated(group));
                }
            }

            @Override
            public void onProgress(UploadMediaHelper helper) {
            }

            @Override
            public void onError(UploadMediaHelper helper) {
                UploadUtils.UploadResultType result = helper.getPhotoResult();
                // Only STEP_1_FAIL is acted on; any other result type reaching onError changes
                // nothing here.
                if (result.equals(UploadUtils.UploadResultType.STEP_1_FAIL)) {
                    showServerError();
                    dismissProgress();
                    AppContext.runOnUiThread(() -> notifyCreated(group));
                }
            }
        });
        uploadMediaHelper.startUpload();
    }

    private void notifyCreated(Group group) {
        if (listener != null) {
            listener.onCreated(group);
        }
    }

    private void notifyFailed(String msg) {
        if (listener != null) {
            listener.onFailure(msg);
        }
    }

    /**
     * Receives both the result and the error of the create request; it closes its dialog on every
     * path except the image path, where dismissProgress closes it later.
     */
    private class GroupCreateCallback implements ApiRequest.ResultCallback<Group>, ApiRequest.ErrorCallback {
        private ProgressDialog dialog;

        public GroupCreateCallback(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onComplete(Group group) {
            if (group != null) {
                Log.d(LOG_TAG, "[OnCreateChatroomAndSendMessageCallback] Succes create chat group=" + group);
                // The group is recorded locally with the requested member ids before any image
                // work, so it stays recorded even if the upload fails.
                ChatListHandler.addGroup(group, memberIds);
                if (imagePath == null) {
                    notifyCreated(group);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    // If no image item can be built from the path, prepareUpload reports the group
                    // without uploading.
                    ImageItem item = AppUtils.getImageItemFromPath(context, imagePath);
                    prepareUpload(group, item);
                }
            } else {
                // A success reply without a group counts as a failure with no message.
                notifyFailed(null);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }

        @Override
        public void onError(String message) {
            if (dialog != null) {
                dialog.dismiss();
            }
            notifyFailed(message);
        }
    }

    private void fetchGroup(Group group) {
        GroupFetchCallback callback = new GroupFetchCallback(group);
        SocialApi.getGroupInfo(friendsManager, group.groupId, callback, callback).start();
    }

    /**
     * Every path ends in notifyCreated, so a failed or empty fetch still reports the group that
     * was created.
     */
    private class GroupFetchCallback implements ApiRequest.ResultCallback<List<Group>>, ApiRequest.ErrorCallback {
        private Group group;

        public GroupFetchCallback(Group group) {
            this.group = group;
        }

        @Override
        public void onComplete(List<Group> result) {
            if (!result.isEmpty()) {
                // Only the first returned group is used.
                notifyCreated(result.get(0));
            } else {
                notifyCreated(group);
            }
        }

        @Override
        public void onError(String message) {
            notifyCreated(group);
        }

    }

    /**
     * Deduplicates through a HashSet, so the original order is lost: [5, 3, 5] becomes the two ids
     * 3 and 5, in the set's iteration order. A null list is left as it is.
     */
    private void removeDuplicates(List<Long> userIds) {
        if (userIds == null) {
            return;
        }
        Set<Long> uniqueItems = new HashSet<>();
        uniqueItems.addAll(userIds);
        userIds.clear();
        userIds.addAll(uniqueItems);
    }

    private void showServerError() {
        // The message needs an Activity; with any other Context the error is not shown.
        if (context instanceof Activity) {
            AppUtils.showMessage(((Activity) context), context.getString(StringIds2.u_error_server_response));
        }
    }

    private void prepareUpload(Group group, ImageItem image) {
        if (image == null) {
            dismissProgress();
            notifyCreated(group);
            return;
        }
        // This local path comes from the image item and is separate from the imagePath field.
        String imagePath = image.getFilePath();
        if (imagePath != null) {
            File file = new File(imagePath);
            // The item's file name becomes the last path segment, e.g. /a/b/pic.jpg gives pic.jpg.
            String filename = file.getName();
            image.setFileName(filename);
            uploadImage(group, image);
        } else {
            // Without a file path no upload starts; the dialog is closed and the group reported.
            dismissProgress();
            notifyCreated(group);
        }
    }

    /**
     * Results arrive only through the listener: onFailure(null) for a null or empty list,
     * onFailure("Too many participants") above the limit, and otherwise the request runs and its
     * callbacks report later.
     */
    public void createGroup() {
        removeDuplicates(memberIds);
        final int maxParticipants = FriendsClient.getMaxParticipants();
        if (memberIds == null || memberIds.isEmpty()) {
            notifyFailed(null);
        } else {
            // The limit is checked after deduplication: with a limit of 3, [1, 2, 2, 3] becomes
            // three ids and is accepted.
            if (memberIds.size() <= maxParticipants) {
                String type;
                // One member, e.g. [7], gives a "Dual" group; two or more, e.g. [7, 8], give a
                // "Circle".
                if (memberIds.size() == 1) {
                    type = "Dual";
                } else {
                    type = "Circle";
                }
                // The dialog is shown before the request starts, so every callback path has a
                // dialog to close.
                progressDialog = ProgressDialog.show(context, "", context.getString(StringIds2.u_loading), true);
                GroupCreateCallback callback = new GroupCreateCallback(progressDialog);
                SocialApi.createGroup(friendsManager, memberIds, groupName, type, callback, callback).start();
            } else {
                notifyFailed("Too many participants");
            }
        }
    }

    /**
     * Acts only when the dialog exists and is showing, so repeated calls from several callbacks
     * have no further effect.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The value is stored as groupName and sent as the group name by createGroup.
     */
    public void setImageName(String imageName) {
        this.groupName = imageName;
    }

    public void setListener(CreateGroupListener listener) {
        this.listener = listener;
    }

    /**
     * onCreated also fires when the image upload or the follow-up fetch fails; onFailure means no
     * group was created.
     */
    public interface CreateGroupListener {
        void onCreated(Group group);
        void onFailure(String reason);
    }
}
