/*
 * Presents a contact and group picker and sends the chosen content to every selected target. On
 * creation it wires the views, adds the picker fragment, loads content from the launching intent
 * (forwarded messages and shared images or videos) once storage permission is granted, and starts
 * the chat connection. Pressing done, or a sendText command from the message input fragment when
 * one exists, collects the selected items and runs a ForwardMessageTask on a background pool
 * behind a cancelable progress dialog. That task turns users into one-to-one groups, creating them
 * when none exist, then queues photos, videos, text and forwarded messages for each group and
 * closes the activity. A long press switches the picker into an edit mode for removing selected
 * entries, and the edit done or cancel buttons switch it back.
 */
package com.torletro.you.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torletro.you.AppService;
import com.torletro.you.BaseFragmentActivity;
import com.torletro.you.DrawableIds;
import com.torletro.you.FriendRepository;
import com.torletro.you.LayoutRes;
import com.torletro.you.StringIds2;
import com.torletro.you.UserSession;
import com.torletro.you.ViewIds;
import com.torletro.you.activity.chatdialog.SendMessageHelper;
import com.torletro.you.adapter.searchpeople.SearchPeopleData;
import com.torletro.you.chat.ChatManager2;
import com.torletro.you.contactpicker.MessageInputFragment;
import com.torletro.you.contactpicker.SearchPeopleFragment;
import com.torletro.you.database.Group;
import com.torletro.you.database.MessageObj;
import com.torletro.you.friends.Friend;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.pages.photoimport.ImageItem;
import com.torletro.you.pages.photoimport.VideoItem;
import com.torletro.you.pages.photoimport.VideoMediaLoader;
import com.torletro.you.utility.AppUtils;
import com.torletro.you.utility.Permission.PermissionHelper;
import com.google.common.collect.ImmutableList;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.ErrorConsumers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * ForwardActivity:
 * Lets the user select one or more contacts or groups and forwards messages,
 * text and externally shared images or videos to them.
 */
public class ForwardActivity extends BaseFragmentActivity {
    private static final String TAG = ForwardActivity.class.getSimpleName();
    private EditText searchEditText;
    private SearchPeopleFragment searchPeopleFragment;
    private MessageInputFragment messageInputFragment;
    private View backView, editLayout, editCancelView, doneView, searchTextView;
    private Button editDoneButton;
    private TextView titleView;

    /**
     * Shown while a forward runs; because it is cancelable, the user can dismiss it, and any
     * dismissal cancels forwardTask through dismissListener.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds only the task most recently started by startForwarding; this is the one
     * dismissListener cancels.
     */
    private ForwardMessageTask forwardTask;

    private FriendsClient friendHelper;
    /**
     * Replaced outright by the intent's parcelable list in initForwardContent and read by the
     * worker thread in sendToGroups.
     */
    private List<MessageObj> forwardMessages = new ArrayList<>();
    /**
     * Filled from shared URIs in initForwardContent; read, together with videoItems, on the worker
     * thread when sending.
     */
    private List<ImageItem> imageItems = new ArrayList<>();
    private List<VideoItem> videoItems = new ArrayList<>();
    /**
     * Targets to leave out of the picker, handed to it as the ExcludeList argument.
     */
    private ArrayList<SearchPeopleData> excludeList = new ArrayList<>();

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change pushes the whole current text to the picker as its filter, so the list
            // narrows as the user types.
            searchPeopleFragment.setFilter(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private MessageInputFragment.MessageInputListener messageInputListener = new MessageInputFragment.MessageInputListener() {
        @Override
        public void onCommand(String action, Map<String, Object> params) {
            // We only handle send text message here.
            if (action.equals("sendText") && params.containsKey("text")) {
                String text = (String) params.get("text");
                // Sends the typed text together with any loaded images, videos and forwarded
                // messages.
                forwardMessage(text);
            }
        }
    };

    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty text makes sendToGroups skip the text message, so only media and forwarded
            // messages are sent.
            forwardMessage("");
        }
    };

    private View.OnClickListener editDoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Calls removeSelectedItems before restoring the normal filter and layout; the cancel
            // listener below runs the same restoring steps without this call.
            searchPeopleFragment.removeSelectedItems();
            searchPeopleFragment.applyDefaultFilter();
            hideEditLayout();
            showSearchText();
            updateTitle();
            showMessageInput();
        }
    };

    private View.OnClickListener editCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Leaves the selection as it is and only returns the picker and layout to normal mode.
            searchPeopleFragment.applyDefaultFilter();
            hideEditLayout();
            showSearchText();
            updateTitle();
            showMessageInput();
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Edit mode is entered once; further long presses while the edit layout is visible
            // change nothing.
            if (!isEditMode()) {
                searchPeopleFragment.applyFullFilter();
                hideMessageInput();
                showEditLayout();
                hideSearchText();
                updateTitle();
                // Sets the delete label and enabled state for the current selection count.
                updateDeleteButton();
            }

            // Returning true consumes the long press, so the list does not also deliver a click.
            return true;
        }

    };

    private SearchPeopleFragment.ItemSelectListener selectionListener = new SearchPeopleFragment.ItemSelectListener() {
        @Override
        public void onItemSelected(SearchPeopleData data, boolean isSelect) {
            // Keeps the delete button's count and enabled state in step with each selection
            // change.
            updateDeleteButton();
        }
    };

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Any dismissal, including the one in onDestroy, cancels a forward that is still
            // running.
            if (null != forwardTask) {
                forwardTask.cancel();
            }
        }
    };

    /**
     * Runs off the main thread: it resolves targets to groups, then sends. cancelled is volatile
     * because cancel() runs on the UI thread while run() and sendToGroups check it on the worker.
     */
    private class ForwardMessageTask implements Runnable {
        private List<SearchPeopleData> targets;
        private String message;
        /**
         * Seconds allowed per user target; each wait in collectGroups is this value times the
         * number of user targets.
         */
        private long perGroupTimeout = 10;
        /**
         * Copy-on-write so that cancel() on the UI thread can iterate safely while collectGroups
         * adds tasks on the worker.
         */
        private List<FutureTask<Group>> futures = new CopyOnWriteArrayList<>();
        private volatile boolean cancelled = false;

        public ForwardMessageTask(List<SearchPeopleData> targets, String intendMessage) {
            this.targets = targets;
            this.message = intendMessage;
        }

        /**
         * Group targets are used as they are; each user target becomes a FutureTask that finds or
         * creates a Dual group. Results are awaited in list order, and each get allows
         * perGroupTimeout times the task count, so three users give 30 seconds per get. Non-null
         * results are saved through the group DAO. Any interrupt, timeout, failure or cancellation
         * replaces the whole list with an empty one, so nothing is sent, not even to targets that
         * were already groups.
         */
        private List<Group> collectGroups(List<SearchPeopleData> targets) {
            List<Group> groups = new ArrayList<>();
            for (SearchPeopleData target: targets) {
                if (SearchPeopleData.Type.GROUP == target.type) {
                    groups.add((Group)target.data);
                } else if (SearchPeopleData.Type.USER == target.type) {
                    FutureTask<Group> task = new FutureTask<>(new CreateChatRoomCallable(target));
                    futures.add(task);
                }
            }

            // All tasks are started before any is awaited, so the chat rooms are resolved in
            // parallel on UserSession.EXECUTOR.
            for (FutureTask<Group> task : futures) {
                UserSession.EXECUTOR.execute(task);
            }

            try {
                for (FutureTask<Group> task : futures) {
                    Group result = task.get(perGroupTimeout * futures.size(), TimeUnit.SECONDS);
                    if (null != result) {
                        groups.add(result);
                        FriendRepository.getGroupDao().saveGroup(result);
                    }
                }
            } catch (InterruptedException | TimeoutException | ExecutionException | CancellationException e) {
                e.printStackTrace();
                // sendToGroups returns at once on this empty list.
                groups = Collections.emptyList();
            }

            return groups;
        }

        /**
         * Queues everything on one SendMessageHelper and then calls send() once. Photos, videos
         * and text are added for each group, while forwarded messages are added once for the whole
         * group list. Text is skipped when it is null or empty, such as the empty string sent by
         * the done button.
         */
        private void sendToGroups(List<Group> groups) {
            if (null == groups || groups.isEmpty()) {
                return;
            }

            SendMessageHelper helper = new SendMessageHelper();
            boolean hasMessage = !(null == message || message.isEmpty());
            for (Group group : groups) {
                if (!imageItems.isEmpty()) {
                    helper.addPhotoMessages(group, imageItems);
                }
                if (!videoItems.isEmpty()) {
                    helper.sendVideos(group, videoItems);
                }
                if (hasMessage) {
                    helper.addTextMessage(group, message);
                }
            }

            if (!forwardMessages.isEmpty()) {
                helper.addForwardMessages(groups, forwardMessages);
            }

            // A cancel that arrives while messages are being queued stops here, before the ack
            // waits are set up and before send() is called.
            if (cancelled) {
                return;
            }

            // Ack waiting takes the activity as its context; the extra share wait below is enabled
            // only when external media was loaded, with one flag each for video and image.
            helper.enableWaitAckTask(ForwardActivity.this);

            if (!videoItems.isEmpty() || !imageItems.isEmpty()) {
                helper.enableWaitAckForShare(ForwardActivity.this, !videoItems.isEmpty(), !imageItems.isEmpty(), false);
            }
            helper.send();
        }

        /**
         * Sets the flag first so that run() and sendToGroups stop at their next check, then
         * interrupts every pending chat-room task; a get on a cancelled task throws
         * CancellationException, which empties the group list.
         */
        public void cancel() {
            cancelled = true;
            for (FutureTask<Group> task: futures) {
                task.cancel(true);
            }
        }

        @Override
        public void run() {
            // Blocking call that may wait through several chat-room creations.
            List<Group> groups = collectGroups(targets);
            if (cancelled) {
                return;
            }
            sendToGroups(groups);
            // Closes the activity after send() returns.
            finish();
        }
    }

    /**
     * For a user target, reuses the local group whose jid matches the friend's jid; otherwise asks
     * friendHelper to create a Dual group with that single user id. It returns null for non-user
     * targets or when creation fails, and collectGroups skips null results.
     */
    private class CreateChatRoomCallable implements Callable<Group> {

        private SearchPeopleData searchPeople;

        public CreateChatRoomCallable(SearchPeopleData searchPeopleData) {
            this.searchPeople = searchPeopleData;
        }

        @Override
        public Group call() {
            Group result = null;

            if (SearchPeopleData.Type.USER == searchPeople.type) {
                Friend friend = (Friend)searchPeople.data;
                result = FriendRepository.getGroupDao().findGroupByJid(friend.jid);
                if (null == result) {
                    List<Long> selectedIds = new ArrayList<>();
                    selectedIds.add(friend.userId);
                    result = friendHelper.createGroup(selectedIds, null, "Dual");
                    if (null == result) {
                        Log.d(TAG, "[CreateChatRoomCallable] create group fail.");
                    }
                }
            }
            return result;
        }
    }

    /**
     * Asks for storage permission through a dialog; only the granted callback loads the intent
     * content, and errors go to the shared error consumer.
     */
    private void requestStoragePermissionRx() {
        PermissionRequest permissionRequest = createPermissionRequest().build();

        //noinspection unchecked
        permissionRequest.requestObservable().subscribe(new PermissionRequest.PermissionCallback(permissionRequest) {
            @Override
            public void onGranted() {
                initForwardContent();
            }
        }, ErrorConsumers.errorConsumer);
    }

    private PermissionRequest.Builder createPermissionRequest() {
        PermissionRequest.Builder builder = PermissionHelper.createPermissionDialog(this, StringIds2.u_permission_storage_fail_toast);
        builder.setPermissions(PERMISSIONS);
        builder.enableFinish();

        return builder;
    }

    private static final List<String> PERMISSIONS = ImmutableList.of(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * Loads content at once when permission is already held, otherwise only after it is granted,
     * so the media lists can still be empty when the picker first appears.
     */
    private void initContentWithPermission() {
        if (PermissionRequest.areGranted(this, PERMISSIONS)) {
            initForwardContent();
        } else {
            requestStoragePermissionRx();
        }
    }

    /**
     * Turns reconnection on, starts the app service, then connects using the current session's
     * user id and token.
     */
    private void initChatService() {
        ChatManager2.getInstance().setReconnectEnabled(true);
        AppService.getInstance().startService(getApplication());
        ChatManager2.getInstance().connect(UserSession.getInstance().getUserId(), UserSession.getInstance().getSessionToken(), false, null);
    }

    private void startForwarding(List<SearchPeopleData> targets, String message) {
        // Indeterminate dialog with an empty title; it is cancelable so the user can abort, and
        // aborting cancels the task through dismissListener.
        progressDialog = ProgressDialog.show(this, "", getString(StringIds2.u_loading), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnDismissListener(dismissListener);
        forwardTask = new ForwardMessageTask(targets, message);
        // Runs on AsyncTask's shared thread pool rather than the main thread because collectGroups
        // blocks.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(forwardTask);
    }

    private void forwardMessage(String message) {
        // Does nothing when no target is selected; the message itself may be empty.
        List<SearchPeopleData> groups = searchPeopleFragment.getSelectedItems();
        Log.d(TAG, "[forwardMessage] start. group size=" + groups.size());
        if (!groups.isEmpty()) {
            startForwarding(groups, message);
        }
    }

    public boolean isEditMode() {
        // Edit mode has no flag of its own; the edit layout's visibility is the state, so every
        // switch has to go through showEditLayout or hideEditLayout.
        return editLayout.getVisibility() == View.VISIBLE;
    }

    private void hideEditLayout() {
        editLayout.setVisibility(View.GONE);
    }

    private void showEditLayout() {
        editLayout.setVisibility(View.VISIBLE);
    }

    private void hideMessageInput() {
        // Does nothing when no input fragment was created, which is the case when initFragments
        // gets inputShow false.
        if (null != messageInputFragment) {
            androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(messageInputFragment);
            // commitAllowingStateLoss lets this run even after the state is saved, but the change
            // may not survive a restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void showMessageInput() {
        if (null != messageInputFragment) {
            androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.show(messageInputFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void hideSearchText() {
        searchTextView.setVisibility(View.GONE);
    }

    private void showSearchText() {
        searchTextView.setVisibility(View.VISIBLE);
    }

    private void updateDeleteButton() {
        // The label is the delete string plus the count in parentheses, so three selected items
        // append " (3)"; the button is disabled when the count is zero.
        int size = searchPeopleFragment.getSelectedItems().size();
        String count = " (" + size + ")";
        editDoneButton.setText(getResources().getString(StringIds2.u_menu_delete) + count);
        if (size > 0) {
            editDoneButton.setEnabled(true);
        } else {
            editDoneButton.setEnabled(false);
        }
    }

    private void updateTitle() {
        if (isEditMode()) {
            titleView.setText(getString(StringIds2.u_edit_contacts));
        } else {
            titleView.setText(getString(StringIds2.u_message_share_with));
        }
    }

    /**
     * Both paths are made canonical, so symlinks and ".." segments are resolved before the
     * comparison. The separator suffix keeps a sibling folder whose name only begins with the data
     * dir's name from matching. Null returns false; an IOException during canonicalization returns
     * true, so the path counts as inside and its content is ignored.
     */
    private boolean isInsideDataDir(String path) {
        if (null == path) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private boolean isFileUriInsideDataDir(Uri uri) {
        // Checks only file: URIs; for other schemes the callers resolve a path and check that
        // instead.
        return null != uri && "file".equalsIgnoreCase(uri.getScheme()) && isInsideDataDir(uri.getPath());
    }

    private void addImageFromUri(Uri uri) {
        ImageItem imageItem = null;
        if (isFileUriInsideDataDir(uri)) {
            Log.w(TAG, "[addImageFromUri] ignore uri=" + uri);
            return;
        }
        // A non-file URI can still resolve to a file in the app's own data directory, so the
        // resolved path is checked too.
        String realPath = AppUtils.getRealPathFromUri(getApplicationContext(), uri);
        if (isInsideDataDir(realPath)) {
            Log.w(TAG, "[addImageFromUri] ignore uri=" + uri);
            return;
        }
        // Builds the item from the file path when the file exists, and falls back to the URI when
        // there is no path, the file is missing, or the path lookup gives null.
        File file = null == realPath ? null : new File(realPath);
        if (null != file && file.exists()) {
            imageItem = AppUtils.getImageItemFromPath(getApplicationContext(), file.getPath());
        }
        if (null == imageItem) {
            imageItem = AppUtils.getImageItemFromUri(getApplicationContext(), uri);
        }

        // A failed lookup adds nothing, so imageItems can end up shorter than the URI list.
        if (null != imageItem) {
            imageItem.setSelected(true);
            imageItems.add(imageItem);
        }
    }

    private void addVideoFromUri(Uri uri) {
        if (isFileUriInsideDataDir(uri)) {
            Log.w(TAG, "[addVideoFromUri] ignore uri=" + uri);
            return;
        }
        VideoMediaLoader videoMediaLoader = new VideoMediaLoader(this);
        VideoItem videoItem = videoMediaLoader.loadFromUri(uri);
        if (null != videoItem) {
            // Prefers the path looked up by media id; if that file does not exist, it falls back
            // to resolving the item's own path. The path it ends with is checked against the data
            // dir before it is stored.
            String changePath = videoMediaLoader.getPathById(videoItem.getVideoId());
            if (!new File(changePath).exists()) {
                changePath = AppUtils.resolveVideoPath(videoItem.getPath());
            }

            if (isInsideDataDir(changePath)) {
                Log.w(TAG, "[addVideoFromUri] ignore uri=" + uri);
                return;
            }

            videoItem.setPath(changePath);
            String videoName = videoItem.getDisplayName();
            // A missing or empty display name falls back to the file name of the stored path.
            if (videoName == null || videoName.isEmpty()) {
                File video = new File(videoItem.getPath());
                videoName = video.getName();
                videoItem.setName(videoName);
            }

            videoItems.add(videoItem);
        }
    }
    // Handle incoming external content for forwarding
    private void initForwardContent() {
        Log.d(TAG, "[initForwardContent] start");
        Intent intent = getIntent();
        String type = intent.getType();
        String action = intent.getAction();
        List<Uri> imageUris = new ArrayList<>();
        List<Uri> videoUris = new ArrayList<>();

        // The key must match the sender's extra exactly; when present, the list replaces the
        // initial empty one.
        if (intent.hasExtra("forwardMesageList")) {
            forwardMessages = intent.getParcelableArrayListExtra("forwardMesageList");
        }

        // Excludes the source conversation; for a Dual group it also excludes the friend found by
        // the group's jid, so the same chat cannot be picked again as a user.
        if (intent.hasExtra("excludeGroup")) {
            Group group = intent.getParcelableExtra("excludeGroup");
            excludeList.add(SearchPeopleData.fromGroup(group));

            if (group.groupType.equals("Dual")) {
                Friend friend = FriendRepository.getInstance().findFriendByJid(group.jid);
                if (null != friend) {
                    excludeList.add(SearchPeopleData.fromFriend(friend));
                }
            }
        }

        if (null != type && type.contains("image/")) {
            if (Intent.ACTION_SEND.equals(action)) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                imageUris.add(imageUri);
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            } else if ("com.renvivel.action.BCPOST".equals(action)) {
                imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }
            for (Uri uri : imageUris) {
                addImageFromUri(uri);
            }
        }

        // Same selection rules as the image branch, applied to types containing "video/".
        if (null != type && type.contains("video/")) {
            if (Intent.ACTION_SEND.equals(action)) {
                Uri videoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                videoUris.add(videoUri);
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                videoUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            } else if ("com.renvivel.action.BCPOST".equals(action)) {
                videoUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }
            for (Uri uri : videoUris) {
                addVideoFromUri(uri);
            }
        }

        Log.d(TAG, "[initForwardContent] end. forward=" + forwardMessages.size()
                + " external image=" + imageItems.size() + " external video=" + videoItems.size());
    }

    /**
     * On first creation it builds the picker, and the input fragment when inputShow is true, and
     * adds them under fixed tags. After recreation it finds them by those tags instead and
     * attaches the listeners again, since the listener fields belong to the new activity instance.
     */
    private void initFragments(Bundle savedInstanceState, boolean inputShow) {
        if (null == savedInstanceState) {
            searchPeopleFragment = new SearchPeopleFragment();
            Bundle args = new Bundle();
            args.putBoolean("enableMultiSelect", true);
            args.putBoolean("enableMutexUserGroup", false);
            args.putBoolean("hideBlockedUser", true);
            args.putParcelableArrayList("ExcludeList", excludeList);
            // The picker allows multi-select of up to 100 targets and hides blocked users.
            args.putInt("selectionNumLimit", 100);
            searchPeopleFragment.setArguments(args);
            searchPeopleFragment.setLongClickListener(itemLongClickListener);
            searchPeopleFragment.setItemSelectListener(selectionListener);
            // Add search people fragment when activity first created
            androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(ViewIds.searchPeopleLayout, searchPeopleFragment, "tagSearchPeople");
            fragmentTransaction.show(searchPeopleFragment);
            fragmentTransaction.commitAllowingStateLoss();

            if (inputShow) {
                messageInputFragment = new MessageInputFragment();
                Bundle bundle = new Bundle();
                // Allow sending with an empty input text
                bundle.putBoolean("enableEmptyInput", true);
                bundle.putBoolean("enableSharePost", false);
                bundle.putBoolean("enableSharePhoto", false);
                bundle.putBoolean("enableShareVideo", false);
                bundle.putBoolean("enableSticker", false);
                messageInputFragment.setArguments(bundle);
                messageInputFragment.setMessageInputListener(messageInputListener);

                androidx.fragment.app.FragmentTransaction messageInputFragmentTransaction = getSupportFragmentManager().beginTransaction();
                messageInputFragmentTransaction.add(ViewIds.messageInputContainer, messageInputFragment, "tagMessageInput");
                messageInputFragmentTransaction.show(messageInputFragment);
                messageInputFragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            searchPeopleFragment = (SearchPeopleFragment) getSupportFragmentManager().findFragmentByTag("tagSearchPeople");
            if (searchPeopleFragment != null) {
                searchPeopleFragment.setLongClickListener(itemLongClickListener);
                searchPeopleFragment.setItemSelectListener(selectionListener);
            }
            if (inputShow) {
                messageInputFragment = (MessageInputFragment) getSupportFragmentManager().findFragmentByTag("tagMessageInput");
                if (messageInputFragment != null) {
                    messageInputFragment.setMessageInputListener(messageInputListener);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.u_activity_share_post);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Get views
        backView = findViewById(ViewIds.back);
        backView.setOnClickListener(backClickListener);
        searchEditText = (EditText) findViewById(ViewIds.SearchEditText);
        searchEditText.addTextChangedListener(searchTextWatcher);
        editLayout = findViewById(ViewIds.editlayout);
        searchTextView = findViewById(ViewIds.search_text);
        editCancelView = findViewById(ViewIds.edit_cancel);
        editCancelView.setOnClickListener(editCancelClickListener);
        editDoneButton = (Button) findViewById(ViewIds.edit_done);
        editDoneButton.setOnClickListener(editDoneClickListener);
        doneView = findViewById(ViewIds.done);
        doneView.setOnClickListener(doneClickListener);
        // The done button is always shown, so forwarding can start without the input fragment.
        doneView.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(ViewIds.title);
        // Starts outside edit mode with the matching title.
        hideEditLayout();
        updateTitle();
        findViewById(ViewIds.inputBarShadow).setBackgroundResource(DrawableIds.bc_tab_shadow);
        // Init data
        friendHelper = new FriendsClient(this);
        // Passes false, so no message input fragment is created, and done is the way to start
        // forwarding, with empty text.
        initFragments(savedInstanceState, false);
        // Reads the intent after the picker fragment has been added.
        initContentWithPermission();
        initChatService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listeners so the views stop holding the anonymous listeners, which refer to
        // the activity.
        backView.setOnClickListener(null);
        searchEditText.removeTextChangedListener(searchTextWatcher);
        editCancelView.setOnClickListener(null);
        editDoneButton.setOnClickListener(null);
        doneView.setOnClickListener(null);

        if (null != friendHelper) {
            friendHelper.close();
        }

        // Dismissing fires dismissListener, which cancels any forward still running.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
