/*
 * Screen for viewing and changing one chat's settings: group name, avatar, mute flag, member list
 * and leaving. onCreate reads the Group from the "Group" intent extra and wires the views. It then
 * fills the member adapter, either from the local database or, failing that, from paged server
 * requests. Each user action starts a SocialApi request with a progress dialog; its callback
 * object dismisses the dialog and applies the result locally, usually a background database write
 * followed by an adapter update. Avatar changes are chained through onActivityResult request
 * codes: pick (0) or capture (1), then crop (2), then upload, while code 3 adds picked members.
 */
package com.torletro.you.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torletro.you.BaseActivity;
import com.torletro.you.ChatListHandler;
import com.torletro.you.DimenRes;
import com.torletro.you.DrawableIds;
import com.torletro.you.FriendRepository;
import com.torletro.you.LayoutRes;
import com.torletro.you.StringIds2;
import com.torletro.you.UModuleEventManager;
import com.torletro.you.UserSession;
import com.torletro.you.ViewIds;
import com.torletro.you.chat.ChatMessage;
import com.torletro.you.database.Group;
import com.torletro.you.dialog.DialogFactory;
import com.torletro.you.event.ChatEvents;
import com.torletro.you.friends.ApiRequest;
import com.torletro.you.friends.Friend;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.friends.SocialApi;
import com.torletro.you.pages.UploadMediaHelper;
import com.torletro.you.pages.UploadUtils;
import com.torletro.you.pages.photoimport.ImageItem;
import com.torletro.you.utility.AppUtils;
import com.torletro.you.utility.LoadImageUtils;
import com.torletro.you.utility.Permission.Permission;
import com.torletro.you.utility.Permission.PermissionCallback;
import com.torletro.you.utility.Permission.PermissionHelper;
import com.torletro.you.widgetpool.common.CircleImageView;
import com.pf.common.utility.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageSettingActivity extends BaseActivity {
    /**
     * Set only when a group update succeeds; when non-null, finishWithResult returns it as the
     * "Group" result extra so the caller can refresh its copy.
     */
    private Group updatedGroup;
    /**
     * The chat being edited: read from the launch intent, also stored by the adapter constructor,
     * and replaced by the server's copy after an update. Most handlers dereference it directly, so
     * they rely on onCreate having received a group.
     */
    private Group group;
    /**
     * Path of the current capture or crop output. launchCamera sets it for the camera and
     * cropImage overwrites it with the crop target, so after cropping it names the cropped file
     * that the upload and showNewAvatar use.
     */
    private String photoPath;
    private GroupMemberAdapter adapter;
    private ListView memberListView;
    private TextView titleView;
    private TextView groupNameTextView;
    private EditText groupNameEditText;
    private ImageView avatarImage;
    private FriendsClient friendManager;
    private View avatarMask;
    private View backButton;
    private View doneButton;
    private View muteCheckBox;
    private View leaveGroupView;
    private LinearLayout groupNameLayout;
    private View editView;
    /**
     * Only the avatar upload uses this field; the other requests keep their dialog in their
     * callback objects, but the upload listener must close it from several different steps.
     */
    private ProgressDialog progressDialog;

    /**
     * Routes the on-screen back button through the same exit path as the system back key, so the
     * result intent is set either way.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishWithResult();
        }
    };

    /**
     * Opens a two-choice dialog: pick from the photo library (request code 0) or capture with the
     * camera (request code 1). Both results continue in onActivityResult, which sends the image on
     * to cropping.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Dialog dialog = DialogFactory.createDialog(MessageSettingActivity.this);

            dialog.setContentView(LayoutRes.u_dialog_profile_edit_avatar_opt);

            ImageView photoLibraryImageView = (ImageView) dialog.findViewById(ViewIds.photoLibraryImageView);
            ImageView takePhotoImageView = (ImageView) dialog.findViewById(ViewIds.takePhotoImageView);
            TextView photoLibraryTextView = (TextView) dialog.findViewById(ViewIds.photoLibraryTextView);
            TextView takePhotoTextView = (TextView) dialog.findViewById(ViewIds.takePhotoTextView);

            photoLibraryImageView.setImageResource(DrawableIds.bc_photo_library_icon);
            takePhotoImageView.setImageResource(DrawableIds.bc_camera_icon);

            photoLibraryTextView.setText(StringIds2.bc_change_photo_library);
            takePhotoTextView.setText(StringIds2.bc_change_photo_take_photo);

            dialog.findViewById(ViewIds.itemPhotoLibrary).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // Request code 0 makes onActivityResult resolve the picked image and hand it
                    // to cropImage.
                    startActivityForResult(intent, 0);
                    UserSession.getInstance().setLaunchingExternalActivity(true);
                    dialog.dismiss();
                }
            });

            dialog.findViewById(ViewIds.itemTakePhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1 tells onActivityResult to crop the file written to photoPath.
                    requestCameraCapture(1);
                    dialog.dismiss();
                }
            });

            AppUtils.adjustDialogWindow(MessageSettingActivity.this, dialog);
            dialog.show();
        }

        // Runs after the user grants the camera permission from the prompt and launches with
        // request code 1, the only code requestCameraCapture receives. On denial nothing happens
        // and the dialog is already closed.
        private PermissionCallback cameraPermissionCallback = new PermissionCallback() {
            @Override
            public void onGranted() {
                launchCamera(1);
            }

            @Override
            public void onDenied() {

            }
        };

        // Launches straight away when CAMERA is already granted; otherwise asks for it and leaves
        // the launch to cameraPermissionCallback.
        private void requestCameraCapture(int requestCode) {
            if (PermissionHelper.hasPermission(Permission.CAMERA, MessageSettingActivity.this)) {
                launchCamera(requestCode);
            } else {
                PermissionHelper.requestPermission(Permission.CAMERA, cameraPermissionCallback, MessageSettingActivity.this);
            }
        }

        // Does nothing when no app handles ACTION_IMAGE_CAPTURE or no output path could be
        // created. Otherwise the camera writes the full-size image to photoPath, which must still
        // hold that path when onActivityResult receives code 1.
        private void launchCamera(int requestCode) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (null != intent.resolveActivity(getPackageManager())) {
                photoPath = AppUtils.createImageFilePath();
                if (null != photoPath) {
                    // The file URI is turned into a content URI with read and write grants;
                    // Android refuses to hand raw file URIs to other apps from API 24 on.
                    Uri uri = UriUtils.toContentUri(Uri.fromFile(new File(photoPath)));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    UriUtils.grantUriPermission(intent, uri, true);
                    startActivityForResult(intent, requestCode);
                    UserSession.getInstance().setLaunchingExternalActivity(true);
                }
            }
        }
    };

    /**
     * Sends a save only when isGroupNameChanged reports a real, non-empty change; the keyboard is
     * hidden in every case.
     */
    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isGroupNameChanged()) {
                saveGroupSettings();
            }
            AppUtils.setSoftKeyboardVisible(MessageSettingActivity.this, false);
        }
    };

    /**
     * The selected state is flipped before saving so saveGroupSettings reads the new value from
     * muteCheckBox.isSelected(). Every toggle sends a full update; the name goes along only if it
     * has also changed.
     */
    private View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            saveGroupSettings();
        }
    };

    /**
     * Shows the name editor with the cursor at the end of the text; focusing it triggers the focus
     * listener from onCreate, which hides the label and the edit icon.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            groupNameEditText.setVisibility(View.VISIBLE);
            groupNameEditText.requestFocus();
            groupNameEditText.setSelection(groupNameEditText.getText().length());
            AppUtils.setSoftKeyboardVisible(MessageSettingActivity.this, true);
        }
    };

    /**
     * Leaving needs confirmation: only the positive button calls leaveGroup, and the cancel button
     * is given no listener.
     */
    private View.OnClickListener leaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils.showConfirmDialog(MessageSettingActivity.this, StringIds2.u_leave_group_chat,
                    StringIds2.u_you_will_no_longer_receive_message_from_this_group_again,
                    StringIds2.u_leave, android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            leaveGroup();
                        }
                    }, null);
        }
    };

    /**
     * Profile updates refresh the matching member row; member created, deleted or leaved events
     * reload the group's stored record to refresh the name. Registered in onCreate and removed in
     * onDestroy. Returns true for every event, including ones it ignores.
     */
    private ChatEvents.ChatEventListener chatEventListener = new ChatEvents.ChatEventListener() {
        @Override
        public boolean onEvent(ChatMessage iecmsg, Map<String, String> attrs) {
            String eventType = attrs.get("eventType");
            if ("user.profile.updated".equals(eventType)) {
                onProfileUpdated(attrs.get("actor"));
            } else if ("group.member.created".equals(eventType)
                    || "group.member.deleted".equals(eventType)
                    || "group.member.leaved".equals(eventType)) {
                String groupId = attrs.get("groupId");
                GroupInfoTask groupInfoTask = new GroupInfoTask();
                // The database read runs off the main thread; GroupInfoTask applies the result on
                // the UI thread and ignores it if the ids differ.
                groupInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, groupId);
            }

            return true;
        }
    };

    /**
     * Header views take the first list positions. With the add-people header (non-"Dual" chats)
     * headerCount is 1, so position 0 opens the user picker and position 3 maps to adapter item 2.
     * Without the header every position is an adapter item.
     */
    private AdapterView.OnItemClickListener memberClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int headerCount = ((ListView) parent).getHeaderViewsCount();
            boolean isInAddPeopleItem = position < headerCount;
            if (isInAddPeopleItem) {
                openSelectUsers();
            } else {
                Friend friend = adapter.getItem(position - headerCount);
                if (friend != null) {
                    long userId = friend.userId;
                    openUserProfile(userId);
                }
            }
        }
    };

    /**
     * Both outcomes close the progress dialog; only success marks the friend as unblocked, through
     * setBlocked, so the row text changes only after the server agrees.
     */
    private class UnblockCallback implements ApiRequest.ResultCallback, ApiRequest.ErrorCallback {
        ProgressDialog dialog;
        Friend friend;

        public UnblockCallback(ProgressDialog dialog, Friend friend) {
            this.dialog = dialog;
            this.friend = friend;
        }

        @Override
        public void onError(String message) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onComplete(Object result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            setBlocked(friend, false);
        }
    }

    /**
     * Mirror of UnblockCallback: success stores isBlocked = true and redraws the list, and failure
     * only closes the dialog.
     */
    private class BlockCallback implements ApiRequest.ResultCallback, ApiRequest.ErrorCallback {
        ProgressDialog dialog;
        Friend friend;

        public BlockCallback(ProgressDialog dialog, Friend friend) {
            this.dialog = dialog;
            this.friend = friend;
        }

        @Override
        public void onError(String message) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onComplete(Object result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            setBlocked(friend, true);
        }
    }

    /**
     * Only a confirmed leave removes the group locally; deleteGroup then finishes the screen with
     * the leave result. A failure leaves the screen open.
     */
    private class LeaveGroupCallback implements ApiRequest.ResultCallback, ApiRequest.ErrorCallback {
        ProgressDialog dialog;

        public LeaveGroupCallback(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onError(String message) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onComplete(Object result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            deleteGroup();
        }
    }

    /**
     * Handles the add-members response. On success the list is cleared and refetched from page 1
     * instead of merging in the new ids, so the rows carry the server's member data.
     */
    private class GroupCreateCallback implements ApiRequest.ResultCallback<Group>, ApiRequest.ErrorCallback {
        ProgressDialog dialog;

        public GroupCreateCallback(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onError(String message) {
            if (dialog != null) {
                dialog.dismiss();
            }

            // Only this exact server message gets its own explanatory dialog; any other error just
            // closes the progress dialog.
            if (message != null && message.equals("Too many participants")) {
                AppUtils.showConfirmDialog(MessageSettingActivity.this, StringIds2.u_error_too_many_people_title,
                        StringIds2.u_error_too_many_people, StringIds2.u_ok, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, null);
            }
        }

        @Override
        public void onComplete(Group result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Clearing first stops members already shown from being added twice when the refetched
            // pages arrive.
            adapter.clear();
            loadMembersPage(result, 1);
        }
    }

    /**
     * On success the server's Group becomes both updatedGroup, which is sent back on exit, and the
     * current group. isGroupNameChanged then compares against the saved name, so the done button
     * hides and the editor goes back to INVISIBLE.
     */
    private class GroupUpdateCallback implements ApiRequest.ResultCallback, ApiRequest.ErrorCallback {
        ProgressDialog dialog;

        public GroupUpdateCallback(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onError(String message) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onComplete(Object result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // ResultCallback is used raw here, so the result arrives as Object and is cast to the
            // Group that the update request returns.
            Group group = (Group) result;
            updatedGroup = group;
            MessageSettingActivity.this.group = updatedGroup;
            updateDoneButton();
            groupNameEditText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads a group by its id string from the local group table; returns null when no id is passed
     * or no row is found.
     */
    private class GroupInfoTask extends AsyncTask<String, Void, Group> {
        @Override
        protected Group doInBackground(String... params) {
            Group group = null;
            if (params != null && params.length != 0) {
                if ((group = FriendRepository.getGroupDao().getGroup(params[0])) != null) {
                    return group;
                }
            }
            return group;
        }

        @Override
        public void onPostExecute(Group group) {
            // Only the name is copied into the current group, and only when the ids match, so
            // events about other groups leave this screen alone.
            if (group != null && group.id == MessageSettingActivity.this.group.id) {
                MessageSettingActivity.this.group.name = group.name;
                showGroupName(group);
            }
        }
    }

    /**
     * After the server removes the member, removeMemberLocally deletes the stored membership and
     * drops the row; a failure only closes the dialog.
     */
    private class RemoveMemberCallback implements ApiRequest.ResultCallback, ApiRequest.ErrorCallback {
        ProgressDialog dialog;
        Group group;
        Friend friend;

        public RemoveMemberCallback(ProgressDialog dialog, Group group, Friend friend) {
            this.dialog = dialog;
            this.group = group;
            this.friend = friend;
        }

        @Override
        public void onError(String message) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onComplete(Object result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            removeMemberLocally(group, friend);
        }
    }

    /**
     * Fetches members one page at a time. page is the current page number, and it is advanced before
     * each follow-up request.
     */
    private class MembersPageCallback implements ApiRequest.ResultCallback<List<Friend>>, ApiRequest.ErrorCallback {
        /**
         * Starts at the page given to the constructor; each callback instance serves one request
         * chain.
         */
        private int page = 1;
        private Group group;
        private ProgressDialog dialog;

        public MembersPageCallback(Group group, int page, ProgressDialog dialog) {
            this.group = group;
            this.page = page;
            this.dialog = dialog;
        }

        private void loadNextPage() {
            page++;
            loadMembersPage(group, page);
        }

        @Override
        public void onError(String message) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onComplete(List<Friend> result) {
            // A null result is ignored entirely, so the list stays as it is.
            if (result != null) {
                addFriendsToList(result);
                // Exactly 20 items means another page may follow, so the next one is requested;
                // any shorter page ends the chain. For example, 45 members load as 20, 20 and 5
                // over pages 1, 2 and 3. With exactly 40, a third request is made and ends the
                // chain with fewer than 20.
                if (result.size() == 20) {
                    loadNextPage();
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Used for direct ("Dual") chats. The Friend comes from the button's tag set in bindAction;
     * blocking asks for confirmation first, unblocking goes straight to the server.
     */
    private class BlockClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Friend) {
                Friend friend = (Friend) v.getTag();
                if (friend.isBlocked) {
                    unblockFriend(friend);
                } else {
                    showBlockConfirmDialog(friend);
                }
            }
        }
    }

    /**
     * Used for group chats: removes the tagged member from the current group with no confirmation
     * step.
     */
    private class RemoveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Friend) {
                Friend friend = (Friend) v.getTag();
                removeMemberFromGroup(group, friend);
            }
        }
    }

    /**
     * Lists the members with one action button per row. Its meaning depends on the chat type:
     * block or unblock in direct chats, remove in groups.
     */
    private class GroupMemberAdapter extends ArrayAdapter<Friend> {
        /**
         * Chosen once in the constructor, so the chat type is fixed for the adapter's life. Every
         * row shares this one listener and tells members apart by the button's tag.
         */
        private View.OnClickListener actionClickListener = null;

        /**
         * A null group counts as a direct chat, so the block action is the default.
         */
        private boolean isDirectChat() {
            return (group == null || group.type.equals("Dual"));
        }

        public GroupMemberAdapter(Context context, int textViewResourceId, List<Friend> friends, Group group) {
            super(context, textViewResourceId, friends);
            // Also writes the given group into the activity's group field, so the adapter's type
            // checks and the activity look at the same object.
            MessageSettingActivity.this.group = group;
            actionClickListener = isDirectChat() ? new BlockClickListener() : new RemoveClickListener();
        }

        /**
         * Looks up a placeholder Friend holding only the userId. ArrayAdapter.getPosition matches
         * with equals, so this relies on Friend.equals comparing userId.
         */
        public boolean containsUser(long userId) {
            Friend target = new Friend();
            target.userId = userId;
            return (getPosition(target) >= 0);
        }

        /**
         * Copies the current items into a new list; openSelectUsers passes it as the exclude list
         * so existing members can't be picked again.
         */
        public ArrayList<Friend> getFriendList() {
            ArrayList<Friend> friends = new ArrayList<Friend>(getCount());
            for (int i = 0; i < getCount(); i++) {
                friends.add(getItem(i));
            }
            return friends;
        }

        /**
         * Posts notifyDataSetChanged to the UI thread, so event callbacks on other threads can
         * call it; it does nothing when the context is not an Activity.
         */
        public void refresh() {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Copies the new data into the existing item instead of replacing it, keeping its list
         * position and the button tags that point to it. onProfileUpdated calls containsUser
         * first, because getPosition returns -1 for an unknown friend.
         */
        public void updateFriend(Friend newFriend) {
            Friend existFriend = getItem(getPosition(newFriend));
            if (existFriend != null) {
                existFriend.copyFrom(newFriend);
            }
        }

        /**
         * View-holder reuse: a new row is inflated and its holder kept in the view's tag, while
         * recycled rows reuse the holder. The action listener is attached only at inflation
         * because all rows share the same one.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder holder;
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(LayoutRes.u_view_item_group_member, parent, false);

                holder = new MemberViewHolder();
                holder.nameView = ((TextView) view.findViewById(ViewIds.displayName));
                holder.avatarView = ((CircleImageView) view.findViewById(ViewIds.avatar));
                holder.actionButton = ((TextView) view.findViewById(ViewIds.blockBtn));
                holder.actionButton.setOnClickListener(actionClickListener);

                view.setTag(holder);
            } else {
                holder = (MemberViewHolder) view.getTag();
            }

            Friend friend = getItem(position);
            if (friend != null) {
                if (friend.getDisplayName() != null) {
                    holder.nameView.setText(friend.getDisplayName());
                }
                if (friend.avatar != null) {
                    LoadImageUtils.loadAvatar(getContext(), friend, holder.avatarView);
                }
                bindAction(holder, friend);
            }

            return view;
        }

        /**
         * Re-tags the button on every bind, so a recycled row's button acts on the member it now
         * shows rather than on the earlier one.
         */
        private void bindAction(MemberViewHolder holder, Friend friend) {
            if (isDirectChat()) {
                bindBlockButton(holder, friend);
            } else {
                bindRemoveButton(holder, friend);
            }
            holder.actionButton.setTag(friend);
        }

        /**
         * The button is hidden on the current user's own row; INVISIBLE rather than GONE keeps the
         * row layout the same as the others.
         */
        private void bindRemoveButton(MemberViewHolder holder, Friend friend) {
            if (friend.userId == UserSession.getInstance().getUserId()) {
                holder.actionButton.setVisibility(View.INVISIBLE);
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(StringIds2.u_message_setting_remove);
            }
        }

        /**
         * Three cases: own row hidden, blocked friend shows unblock, others show block. The text
         * follows friend.isBlocked, which setBlocked changes before redrawing the list.
         */
        private void bindBlockButton(MemberViewHolder holder, Friend friend) {
            if (friend.userId == UserSession.getInstance().getUserId()) {
                holder.actionButton.setVisibility(View.INVISIBLE);
            } else if (friend.isBlocked) {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(StringIds2.u_unblock);
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(StringIds2.u_message_setting_block);
            }
        }

        /**
         * Child views of one row, cached as the row view's tag so getView skips repeated
         * findViewById calls.
         */
        private class MemberViewHolder {
            TextView nameView;
            ImageView avatarView;
            TextView actionButton;
        }
    }

    /**
     * The header becomes list position 0, which memberClickListener treats as the add-people
     * action. onCreate calls this before setupAdapter, since older Android versions reject
     * addHeaderView after setAdapter.
     */
    private void addAddPeopleHeader(LayoutInflater li, ListView listView) {
        View addPeopleView = li.inflate(LayoutRes.u_view_header_add_people, listView, false);
        listView.addHeaderView(addPeopleView);
    }

    /**
     * All picked user ids go in one request; GroupCreateCallback reloads the whole member list
     * once the server accepts them.
     */
    private void addMembers(Group group, List<Long> selectedList) {
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(StringIds2.u_loading), true);
        GroupCreateCallback groupCreateCallback = new GroupCreateCallback(progressDialog);
        SocialApi.addGroupMembers(friendManager, group.id, selectedList, groupCreateCallback, groupCreateCallback).start();
    }

    /**
     * The local blocked flag changes only after the server confirms, through BlockCallback.
     */
    private void blockFriend(final Friend friend) {
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(StringIds2.u_loading), true);
        BlockCallback blockCallback = new BlockCallback(progressDialog, friend);
        SocialApi.blockUser(friendManager, friend.userId, blockCallback, blockCallback).start();
    }

    /**
     * The request uses this.group.id while the callback receives the group parameter;
     * RemoveClickListener passes the field itself, so both refer to the same group.
     */
    private void removeMemberFromGroup(final Group group, final Friend friend) {
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(StringIds2.u_loading), true);
        RemoveMemberCallback removeMemberCallback = new RemoveMemberCallback(progressDialog, group, friend);
        SocialApi.deleteMembers(friendManager, this.group.id, friend.userId, removeMemberCallback, removeMemberCallback).start();
    }

    /**
     * Uploads the picked image under the group's jid and drives progressDialog from the helper's
     * result codes. Each failure path shows a server error and closes the dialog; success shows
     * the new image. onAvatarPicked opens the dialog just before calling this.
     */
    private void uploadGroupAvatar(final Group group, ImageItem item) {
        final UploadMediaHelper mHelper = new UploadMediaHelper(group.jid, item);
        mHelper.setCallback(new UploadMediaHelper.HelperListener() {
            @Override
            public void onStart(UploadMediaHelper helper) {
                // STEP_2_SMALL_FAIL reported at start is handled as a failed upload.
                if (helper.getPhotoResult() == UploadUtils.UploadResultType.STEP_2_SMALL_FAIL) {
                    AppUtils.showMessage(MessageSettingActivity.this, getString(StringIds2.u_error_server_response));

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onStep3Complete(UploadMediaHelper helper) {
                // STEP_1_SUCCESS keeps the dialog open for later steps; STEP_3_SUCCESS finishes
                // the upload, and any other code counts as a failure.
                if (helper.getPhotoResult() == UploadUtils.UploadResultType.STEP_1_SUCCESS) {
                    // Only the first step is done; wait for the remaining steps
                } else if (helper.getPhotoResult() == UploadUtils.UploadResultType.STEP_3_SUCCESS) {
                    // photoPath still names the cropped file that was uploaded, so the new avatar
                    // can be shown without downloading it.
                    showNewAvatar(new File(photoPath));
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    AppUtils.showMessage(MessageSettingActivity.this, getString(StringIds2.u_error_server_response));

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onProgress(UploadMediaHelper helper) {
            }

            @Override
            public void onError(UploadMediaHelper helper) {
                // Only STEP_1_FAIL closes the dialog from onError; errors with other result codes
                // leave it to the step callbacks above.
                if (helper.getPhotoResult() == UploadUtils.UploadResultType.STEP_1_FAIL) {
                    AppUtils.showMessage(MessageSettingActivity.this, getString(StringIds2.u_error_server_response));

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });

        mHelper.startUpload();
    }

    /**
     * Returns RESULT_OK with isLeaveGroup=true so the caller can tell a leave from an ordinary
     * exit, which sends a "Group" extra instead.
     */
    private void finishAfterLeave() {
        Intent intent = new Intent();
        intent.putExtra("isLeaveGroup", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The adapter starts empty; loadGroupMembers fills it once the members arrive.
     */
    private void setupAdapter(Group group) {
        adapter = new GroupMemberAdapter(this, 0, new ArrayList<Friend>(), group);
        memberListView.setAdapter(adapter);
    }

    /**
     * Returns false for a null group, a "Dual" chat, an empty new name, or one equal to the stored
     * name. The stored name is compared cut to 30 characters: if a 35-character name is stored and
     * the editor holds its first 30, the name counts as unchanged.
     */
    private boolean isGroupNameChanged() {
        boolean changeName = false;
        if (group == null) {
            return changeName;
        }

        String oldGroupName;
        if (group.name.length() > 30) {
            oldGroupName = group.name.substring(0, 30);
        } else {
            oldGroupName = group.name;
        }

        String newGroupName = groupNameEditText.getText().toString();

        if (!group.type.equals("Dual") &&
                !oldGroupName.equals(newGroupName) && !newGroupName.isEmpty()) {
            changeName = true;
        }

        return changeName;
    }

    /**
     * The server leave comes first; local cleanup and finishing happen in LeaveGroupCallback and
     * deleteGroup only after it succeeds.
     */
    private void leaveGroup() {
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(StringIds2.u_loading), true);
        long groupId = group.id;
        LeaveGroupCallback groupLeaveCallback = new LeaveGroupCallback(progressDialog);
        SocialApi.leaveGroup(friendManager, groupId, groupLeaveCallback, groupLeaveCallback).start();
    }

    /**
     * Tries the local member table first and uses it only if every stored member has a profile;
     * otherwise it fetches from the server starting at page 1. An empty stored list passes the
     * check and shows no members.
     */
    private void loadGroupMembers(final Group group) {
        new AsyncTask<Void, Void, List<Friend>>() {
            private boolean hasAllProfiles(List<Friend> friends) {
                for (Friend friend : friends) {
                    if (!friend.hasProfile()) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            protected List<Friend> doInBackground(Void... params) {
                List<Friend> friends = FriendRepository.getFriendDao().getGroupMembers(group.id);
                // One member without a profile is enough to discard the whole stored list and
                // reload every page from the server.
                if (hasAllProfiles(friends)) {
                    return friends;
                } else {
                    return null;
                }
            }

            @Override
            public void onPostExecute(List<Friend> friends) {
                if (friends != null) {
                    addFriendsToList(friends);
                } else {
                    loadMembersPage(group, 1);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Member pages load without a progress dialog.
     */
    private void loadMembersPage(Group group, int page) {
        loadMembers(group, page, false);
    }

    /**
     * Each request gets its own MembersPageCallback, which chains the next page until a short page
     * arrives.
     */
    private void loadMembers(Group group, int page, boolean showProgressDlg) {
        ProgressDialog progressDialog = showProgressDlg ?
                ProgressDialog.show(this, "", getString(StringIds2.u_loading), true) : null;
        MembersPageCallback membersPageCallback = new MembersPageCallback(group, page, progressDialog);
        SocialApi.listGroupMembersDefault(friendManager, group.id, page, membersPageCallback, membersPageCallback).start();
    }

    /**
     * Runs after sorting so the current user is listed first. It scans the whole list; if the user
     * appears more than once, the last match is the one moved.
     */
    private void moveSelfToTop() {
        if (adapter == null || adapter.isEmpty()) {
            return;
        }

        Friend self = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            Friend friend = adapter.getItem(i);
            if (friend != null && friend.userId == UserSession.getInstance().getUserId()) {
                self = friend;
            }
        }

        if (self != null) {
            adapter.remove(self);
            adapter.insert(self, 0);
        }
    }

    /**
     * Current members and this group are passed as exclusions; the picker's "CheckedList" comes
     * back through request code 3.
     */
    private void openSelectUsers() {
        Intent selectIntent = new Intent(this, SelectUsersActivity.class);
        selectIntent.putParcelableArrayListExtra("ExcludeUserList", adapter.getFriendList());
        ArrayList<Group> excludeGroupList = new ArrayList<>();
        excludeGroupList.add(group);
        selectIntent.putParcelableArrayListExtra("ExcludeGroupList", excludeGroupList);
        startActivityForResult(selectIntent, 3);
    }

    /**
     * Without a saved update no result is set, so the caller receives the default canceled result.
     */
    private void finishWithResult() {
        if (updatedGroup != null) {
            Intent intent = new Intent();
            intent.putExtra("Group", updatedGroup);
            setResult(RESULT_OK, intent);
        }
        AppUtils.setSoftKeyboardVisible(this, false);
        finish();
    }

    /**
     * Removes the group from the chat list storage in the background, then finishes and announces
     * the removal by id on the UI thread. Runs only after the server has confirmed the leave.
     */
    private void deleteGroup() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ChatListHandler.removeGroup(group);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                finishAfterLeave();
                ChatListHandler.onGroupRemoved(group.id);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The stored membership is deleted in the background, then the row is dropped on the UI
     * thread; adapter.remove matches with equals.
     */
    private void removeMemberLocally(final Group group, final Friend friend) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                FriendRepository.getGroupMemberDao().delete(group.id, friend.userId);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                if (adapter != null) {
                    adapter.remove(friend);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Blocking happens only from the positive button; the negative button just closes the dialog.
     */
    private void showBlockConfirmDialog(final Friend friend) {
        AppUtils.showConfirmDialog(MessageSettingActivity.this, StringIds2.u_message_setting_block_alert_title,
                StringIds2.u_message_setting_block_alert_description,
                StringIds2.u_message_setting_block_alert_postive_click, StringIds2.u_message_setting_block_alert_nagtive_click, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        blockFriend(friend);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Returns false without launching when no crop activity is found, the source URI is null, or
     * no output file could be created. Callers then stop, so the avatar stays unchanged.
     */
    private boolean cropImage(Uri sourceImageUri) {
        boolean isCropSupported = true;
        final String CROP_NAME = "com.android.camera.action.CROP";
        Intent i = AppUtils.findActivityIntent(this, CROP_NAME, "image/*", "gallery","google");
        if (i.getComponent() != null && sourceImageUri != null) {
            // The cropped image is written to a newly created file
            photoPath = AppUtils.createImageFilePath();
            if (photoPath != null) {
                Uri outUri = UriUtils.toContentUri(Uri.fromFile(new File(photoPath)));
                i.setDataAndType(UriUtils.toContentUri(sourceImageUri), "image/*");
                // Asks for a square 512×512 crop written to outUri instead of returned as bitmap
                // data, which keeps the image out of the result intent.
                i.putExtra("crop", "true");
                i.putExtra("aspectX", 1);
                i.putExtra("aspectY", 1);
                i.putExtra("outputX", 512);
                i.putExtra("outputY", 512);
                i.putExtra("return-data", false);
                i.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                UriUtils.grantUriPermission(i, outUri, true);
                startActivityForResult(i, 2);
                UserSession.getInstance().setLaunchingExternalActivity(true);

                return isCropSupported;
            }
        }

        return false;
    }

    /**
     * Caps the name label at the screen width minus fixed margins on both sides, so long names
     * don't push the edit icon off screen.
     */
    private void setupNameWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        int leftWidth = getResources().getDimensionPixelSize(DimenRes.t21dp)
                + getResources().getDimensionPixelSize(DimenRes.t62dp)
                + getResources().getDimensionPixelSize(DimenRes.t11dp);
        int rightWidth = getResources().getDimensionPixelSize(DimenRes.t3dp)
                + getResources().getDimensionPixelSize(DimenRes.t26dp)
                + getResources().getDimensionPixelSize(DimenRes.t10dp);

        // With widthPixels 1080, the left dimensions summing to 282 px and the right to 117 px,
        // the label may be 681 px wide.
        int nameWidth = metrics.widthPixels - leftWidth - rightWidth;
        groupNameTextView.setMaxWidth(nameWidth);
    }

    /**
     * Opens the profile by dispatching a LINK event built from the user's profile link instead of
     * starting an activity directly.
     */
    private void openUserProfile(long userId) {
        UModuleEventManager.getInstance().dispatchEvent(new UModuleEventManager.UModuleEvent(this,
                UModuleEventManager.EventType.LINK, UserSession.getProfileLink(userId)));
    }

    private void unblockFriend(final Friend friend) {
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(StringIds2.u_loading), true);
        UnblockCallback unblockCallback = new UnblockCallback(progressDialog, friend);
        SocialApi.unblockUser(friendManager, friend.userId, unblockCallback, unblockCallback).start();
    }

    /**
     * Changes the Friend object the row itself displays and stores only its IsBlocked column; the
     * list redraws on the UI thread afterwards. The field is written from the background thread.
     */
    private void setBlocked(final Friend friend, final boolean blocked) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                friend.isBlocked = blocked;
                FriendRepository.getFriendDao().update(String.valueOf(friend.userId), friend, "IsBlocked");
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The mask is shown only over a real avatar; the default group drawable gets none.
     */
    private void showGroupAvatar(Group group) {
        if (group.hasAvatar()) {
            avatarImage.setImageURI(Uri.parse(group.avatarUrl));
            avatarMask.setVisibility(View.VISIBLE);
        } else {
            avatarImage.setImageResource(DrawableIds.u_group_chat_photo);
            avatarMask.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to the UI thread, so it works from whichever thread the upload listener calls. The
     * local file path becomes the group's avatarUrl.
     */
    private void showNewAvatar(final File file) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                group.avatarUrl = photoPath;
                avatarImage.setVisibility(View.VISIBLE);
                avatarImage.setImageURI(Uri.fromFile(file));
                avatarMask.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs on every text change, so the done button is visible only while the editor holds a name
     * that can be saved.
     */
    private void updateDoneButton() {
        if (isGroupNameChanged()) {
            doneButton.setVisibility(View.VISIBLE);
        } else {
            doneButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends the name, or null when it is unchanged, together with the current mute flag; both
     * avatar arguments are passed as null.
     */
    private void saveGroupSettings() {
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(StringIds2.u_loading), true);
        long groupId = group.id;
        String newGroupname = isGroupNameChanged() ? groupNameEditText.getText().toString() : null;
        boolean muteNotofication = muteCheckBox.isSelected();
        String avatarUrlSmall = null;
        String avatarUrlBig = null;
        GroupUpdateCallback groupUpdateCallback = new GroupUpdateCallback(progressDialog);
        SocialApi.updateGroup(friendManager, groupId, newGroupname, muteNotofication, null, null, groupUpdateCallback, groupUpdateCallback).start();
    }

    /**
     * Direct chats hide the whole name row. Groups fill both the editor and the label with the
     * same name so the focus listener can swap them.
     */
    private void showGroupName(Group group) {
        if (group.type.equals("Dual")) {
            groupNameLayout.setVisibility(View.GONE);
        } else {
            String groupName = group.name;
            if (groupName != null) {
                groupNameEditText.setText(groupName);
                groupNameTextView.setText(group.name);
            }
        }
    }

    /**
     * Leaving is offered only for group chats; a null type shows the leave option.
     */
    private void updateLeaveVisibility(Group group) {
        if (group.type != null && group.type.equals("Dual")) {
            leaveGroupView.setVisibility(View.GONE);
        } else {
            leaveGroupView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each batch re-sorts the whole list by display name and then puts the current user first;
     * with paging this runs once per page.
     */
    private void addFriendsToList(List<Friend> friends) {
        if (friends != null) {
            adapter.addAll(friends);
            adapter.sort(new Friend.DisplayNameComparator());
            moveSelfToTop();
        }
    }

    private void setTitleText() {
        titleView.setText(getString(StringIds2.u_message_setting));
    }

    /**
     * Shows the shared progressDialog before uploading; the upload listener closes it when the
     * upload ends.
     */
    private void onAvatarPicked(Group group, ImageItem imageItem) {
        if (imageItem == null) return;

        String filePath = imageItem.getFilePath();
        imageItem.setFileName(new File(filePath).getName());

        if (filePath != null) {
            progressDialog = ProgressDialog.show(this, "", getString(StringIds2.u_loading), true);
            uploadGroupAvatar(group, imageItem);
        }
    }

    /**
     * 0 (picked) and 1 (captured) both lead to cropImage, 2 (cropped) starts the upload, and 3
     * adds the members picked in SelectUsersActivity. A cancelled result ends the flow at that
     * step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) { // Select a new photo from Photos app
            if (resultCode == RESULT_OK) {
                // The picked URI is resolved first; cropImage returns false for a null URI, so
                // nothing more happens.
                Uri uri = AppUtils.resolveImageUri(this, data.getData());
                if (cropImage(uri)) {
                    // Do nothing
                }
            }
        } else if (requestCode == 1) { // Take a photo using Camera app
            if (resultCode == RESULT_OK) {
                // Do crop photo
                if (photoPath == null) return;

                File f = new File(photoPath);
                Uri photoUri = Uri.fromFile(f);
                if (cropImage(photoUri)) {
                    // Do nothing
                }
            }
        } else if (requestCode == 2) { // Crop profile picture
            if (resultCode == RESULT_OK && photoPath != null) {
                // photoPath now holds the cropped file set by cropImage.
                onAvatarPicked(group, AppUtils.getImageItemFromPath(this, photoPath));
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // The picker returns the chosen ids as a serialized list of Long.
                ArrayList<Long> selectedList = (ArrayList<Long>) data.getSerializableExtra("CheckedList");
                addMembers(group, selectedList);
            }
        }
    }

    /**
     * System back goes through finishWithResult so a saved update still reaches the caller.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Views and listeners are bound before the group extra is read; without that extra only the
     * name width and the title are set up afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.u_activity_message_setting);

        memberListView = ((ListView) findViewById(ViewIds.memberListView));
        memberListView.setOnItemClickListener(memberClickListener);

        editView = findViewById(ViewIds.edit);
        editView.setOnClickListener(editClickListener);

        avatarMask = findViewById(ViewIds.avatarMask);

        avatarImage = ((ImageView) findViewById(ViewIds.avatar));
        avatarImage.setOnClickListener(avatarClickListener);

        backButton = findViewById(ViewIds.back);
        backButton.setOnClickListener(backClickListener);

        doneButton = findViewById(ViewIds.done);
        doneButton.setOnClickListener(doneClickListener);

        titleView = ((TextView) findViewById(ViewIds.title));

        muteCheckBox = findViewById(ViewIds.checkbox);

        // View.setBackground exists from API 16; older versions need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            muteCheckBox.setBackground(UserSession.getCheckboxBackground());
        } else {
            muteCheckBox.setBackgroundDrawable(UserSession.getCheckboxBackground());
        }

        muteCheckBox.setOnClickListener(muteClickListener);

        // Registered here and removed in onDestroy, so events reach this screen only while it
        // exists.
        ChatEvents.getInstance().addListener(chatEventListener);
        groupNameTextView = (TextView) findViewById(ViewIds.TextViewGroupName);
        groupNameEditText = (EditText) findViewById(ViewIds.EditTextGroupName);
        // Pans instead of resizing the layout and keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        groupNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rechecks after every edit so the done button follows whether the name differs
                // from the saved one.
                updateDoneButton();
            }
        });

        // Swaps label and editor: on focus the editor shows while the label and edit icon hide. On
        // losing focus the label takes the editor's text, even when it hasn't been saved.
        groupNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!groupNameEditText.hasFocus()) {
                    groupNameTextView.setText(groupNameEditText.getText());
                }
                groupNameTextView.setVisibility(hasFocus ? View.INVISIBLE : View.VISIBLE);
                editView.setVisibility(hasFocus ? View.INVISIBLE : View.VISIBLE);
                groupNameEditText.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });
        groupNameTextView.setOnClickListener(editClickListener);

        leaveGroupView = findViewById(ViewIds.leaveGroup);
        leaveGroupView.setOnClickListener(leaveClickListener);
        groupNameLayout = (LinearLayout) findViewById(ViewIds.LinearLayoutGroupName);

        friendManager = new FriendsClient(this);

        group = getIntent().getParcelableExtra("Group");
        if (group != null) {
            // The add-people header is for groups only and has to be added before setupAdapter
            // attaches the adapter.
            if (!group.type.equals("Dual")) {
                addAddPeopleHeader(getLayoutInflater(), memberListView);
            }
            setupAdapter(group);
            showGroupAvatar(group);
            loadGroupMembers(group);
            showGroupName(group);
            updateLeaveVisibility(group);
            // Sets the mute state without a click, so muteClickListener does not fire and no save
            // is sent.
            muteCheckBox.setSelected(group.isMuted);

            updateDoneButton();
        }

        setupNameWidth();
        setTitleText();
    }

    /**
     * Unregisters the chat listener so events stop reaching the finished activity, and closes the
     * FriendsClient that every request used.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        backButton.setOnClickListener(null);
        groupNameEditText.setOnClickListener(null);
        doneButton.setOnClickListener(null);
        muteCheckBox.setOnClickListener(null);
        leaveGroupView.setOnClickListener(null);
        memberListView.setOnItemClickListener(null);
        ChatEvents.getInstance().removeListener(chatEventListener);
        friendManager.close();
    }

    /**
     * Refreshes only members already in the list, from their stored friend record.
     */
    private void onProfileUpdated(String userId) {
        try {
            if (userId == null || adapter == null) {
                return;
            }
            // A non-numeric id throws here and is swallowed by the catch below, as is any database
            // error.
            long uid = Long.valueOf(userId);
            if (adapter.containsUser(uid)) {
                Friend friend = FriendRepository.getFriendDao().getFriend(userId);
                if (friend != null) {
                    adapter.updateFriend(friend);
                    adapter.refresh();
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
    }
}
