/*
 * Runs one chat room screen. onCreate sets up the views and the chat event listener, then picks an
 * entry path from the intent; each path can end in showRoom, which stores the room in the group
 * field, swaps the people picker for the input fragment and starts a reload. A reload runs
 * LoadMessagesTask on the thread pool and hands its result to MessageAdapter on the UI thread.
 * Message events, sends and the player's deletions all lead back to reloadMessages, so the list is
 * never edited in place. The group field is the state they share: the event filter, the send
 * paths, the reload and the settings screen all read it.
 */
package com.torletro.you.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.torletro.you.BaseFragmentActivity;
import com.torletro.you.FriendRepository;
import com.torletro.you.LayoutRes;
import com.torletro.you.R;
import com.torletro.you.UserSession;
import com.torletro.you.activity.chatdialog.ChatGroupCreator;
import com.torletro.you.activity.chatdialog.ChatItemViewHolder;
import com.torletro.you.activity.chatdialog.ChatItemViewInflater;
import com.torletro.you.activity.chatdialog.ChatMessageViewInflater;
import com.torletro.you.activity.chatdialog.SendMessageHelper;
import com.torletro.you.adapter.searchpeople.SearchPeopleData;
import com.torletro.you.broadcast.BroadcastManager;
import com.torletro.you.chat.ChatEvents;
import com.torletro.you.chat.ChatManager;
import com.torletro.you.contactpicker.MessageInputFragment;
import com.torletro.you.contactpicker.SearchPeopleFragment;
import com.torletro.you.database.Group;
import com.torletro.you.database.MessageObj;
import com.torletro.you.friends.Friend;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.pages.photoimport.PhotoImportActivity;
import com.torletro.you.pages.photoimport.SelectedImages;
import com.torletro.you.pages.photoimport.VideoImportActivity;
import com.torletro.you.pages.photoimport.VideoItem;
import com.torletro.you.utility.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One chat room: its stored messages (the user's on the right-hand row layouts, the others' on the
 * left-hand ones), kept current from the chat's message events, and an input bar whose text and
 * picked photos and videos are sent to the room; a tapped video plays, and the settings button
 * opens the room's MessageSettingActivity. Opened with the extra "Group" (the room), with "msrId"
 * (a message request, "isPreview" for its preview) whose room the broadcast server names, or with
 * "createNewMessage" to first pick the people of a new room; the room is then created on the
 * server (ChatGroupCreator) and shown.
 */
public class ChatDialogActivity extends BaseFragmentActivity {
    private static final String TAG = ChatDialogActivity.class.getSimpleName();
    /**
     * Fragment tags let a recreated activity find the fragments the fragment manager restored, so
     * it does not add them twice.
     */
    private static final String TAG_SEARCH_PEOPLE = "tagSearchPeople";
    private static final String TAG_MESSAGE_INPUT = "tagMessageInput";
    /**
     * These request codes only need to differ from each other: onActivityResult tells its branches
     * apart by them.
     */
    private static final int REQUEST_SETTING = 1;
    private static final int REQUEST_PHOTO = 2;
    private static final int REQUEST_VIDEO = 3;
    private static final int REQUEST_PLAY = 4;

    /**
     * The room on screen. It is null while the people picker shows or the request room is loading,
     * and a room saved in the settings screen replaces it.
     */
    private Group group;
    private FriendsClient friendsClient;
    private TextView titleView;
    private ListView messageList;
    private Button createButton;
    private Button settingButton;
    private SearchPeopleFragment searchPeopleFragment;
    /**
     * Created with the activity and set as the list's adapter once; LoadMessagesTask fills it
     * through setMessages.
     */
    private final MessageAdapter adapter = new MessageAdapter();
    /**
     * The newest load. A later reload or onDestroy cancels it, so only the latest result reaches
     * the list.
     */
    private LoadMessagesTask loadTask;

    /**
     * Sending text needs a room, but the two pickers open without one; onActivityResult checks the
     * room before it sends the picked media.
     */
    private final MessageInputFragment.MessageInputListener inputListener = new MessageInputFragment.MessageInputListener() {
        @Override
        public void onCommand(String command, Map<String, Object> parameters) {
            if (MessageInputFragment.COMMAND_SEND_TEXT.equals(command) && group != null) {
                Object text = parameters.get(MessageInputFragment.PARAM_TEXT);
                // Trimming is used only for the blank check, so "  hi " is sent as "  hi ", while
                // "   " sends nothing.
                if (text != null && !text.toString().trim().isEmpty()) {
                    sendText(text.toString());
                }
            } else if (MessageInputFragment.COMMAND_SHARE_PHOTO.equals(command)) {
                startActivityForResult(new Intent(ChatDialogActivity.this, PhotoImportActivity.class), REQUEST_PHOTO);
            } else if (MessageInputFragment.COMMAND_SHARE_VIDEO.equals(command)) {
                startActivityForResult(new Intent(ChatDialogActivity.this, VideoImportActivity.class), REQUEST_VIDEO);
            }
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy. Each event reloads the room's whole list
     * from the store instead of patching one row.
     */
    private final ChatEvents.MessageListener messageListener = new ChatEvents.MessageListener() {
        @Override
        public void onMessageAckUpdated(ChatEvents.Ack response) {
            // Acks are not filtered by room, so an ack from any chat reloads this room's list.
            reloadMessages();
        }

        @Override
        public void onMessageCreated(ChatEvents.Message response) {
            if (isOfThisRoom(response)) {
                reloadMessages();
            }
        }

        @Override
        public void onMessageDeleted(ChatEvents.Message response) {
            if (isOfThisRoom(response)) {
                reloadMessages();
            }
        }

        @Override
        public void onMessageUpdated(ChatEvents.Message response) {
            if (isOfThisRoom(response)) {
                reloadMessages();
            }
        }
    };

    /**
     * A message event belongs to the room if its chatId equals the room's jid or its numeric
     * groupId as text, or if its message's group id equals that groupId. For groupId 42, a chatId
     * of "42" or a message group id of "42" both match.
     */
    private boolean isOfThisRoom(ChatEvents.Message event) {
        // Copied once, so every comparison below checks the same room.
        Group room = group;
        if (room == null || event == null) {
            return false;
        }
        return (event.chatId != null && (event.chatId.equals(room.jid) || event.chatId.equals(String.valueOf(room.groupId))))
                || (event.message != null && String.valueOf(room.groupId).equals(event.message.getGroupId()));
    }

    // ---- messages ------------------------------------------------------------------------------

    private static class LoadMessagesTask extends AsyncTask<Void, Void, List<MessageObj>> {
        /**
         * A weak reference, so a pending load does not keep a closed activity alive.
         */
        private final java.lang.ref.WeakReference<ChatDialogActivity> activityRef;
        /**
         * Captured when the task is made, so changing the room later does not change what this
         * load reads.
         */
        private final String groupId;

        LoadMessagesTask(ChatDialogActivity activity, String groupId) {
            activityRef = new java.lang.ref.WeakReference<>(activity);
            this.groupId = groupId;
        }

        @Override
        protected List<MessageObj> doInBackground(Void... voids) {
            List<MessageObj> messages = FriendRepository.getMessageDao().getMessages(groupId);
            // The chat is marked read on the background thread, right after its messages are read.
            ChatManager.getInstance().markChatRead(groupId);
            return messages;
        }

        @Override
        protected void onPostExecute(List<MessageObj> messages) {
            ChatDialogActivity activity = activityRef.get();
            // A result that arrives after the activity has gone or is finishing is dropped.
            if (activity != null && !activity.isFinishing()) {
                activity.adapter.setMessages(messages);
                // Moves the list to its last row, the newest message in the loaded list.
                activity.messageList.setSelection(activity.adapter.getCount() - 1);
                if (!activity.messageList.isAttachedToWindow()) {
                    // Read before the window shows: the list's first layout drops that selection (and, out of touch
                    // mode, selects its first row), so the newest row is selected again once the list is laid out.
                    final ListView list = activity.messageList;
                    list.post(new Runnable() {
                        @Override
                        public void run() {
                            list.setSelection(list.getCount() - 1);
                        }
                    });
                }
            }
        }
    }

    /** The room of a message request (msrId, from a link or a push), asked of the broadcast server; the dialog closes without one. */
    private static class LoadRequestRoomTask extends AsyncTask<Void, Void, Group> {
        private final java.lang.ref.WeakReference<ChatDialogActivity> activityRef;
        private final FriendsClient client;
        private final String msrId;
        private final boolean preview;

        LoadRequestRoomTask(ChatDialogActivity activity, String msrId, boolean preview) {
            activityRef = new java.lang.ref.WeakReference<>(activity);
            // The client is taken on the UI thread when the task is built, so the background step
            // never touches the activity.
            client = activity.friendsClient;
            this.msrId = msrId;
            this.preview = preview;
        }

        @Override
        protected Group doInBackground(Void... voids) {
            // The network call runs off the main thread; a null result means the request has no
            // room.
            return new BroadcastManager().fetchBroadcastGroup(client, msrId, preview);
        }

        @Override
        protected void onPostExecute(Group room) {
            ChatDialogActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                if (room != null) {
                    activity.showRoom(room);
                } else {
                    // Without a room there is nothing to show, so the dialog closes.
                    activity.finish();
                }
            }
        }
    }

    /**
     * Posted to the UI thread because message events may arrive on another thread, and the field
     * checks, task start and adapter updates all belong on the UI thread.
     */
    private void reloadMessages() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing to load while no room is shown, or once the activity is closing.
                if (group == null || isFinishing()) {
                    return;
                }
                if (loadTask != null) {
                    // Cancelling without interrupting lets the old read finish, but a cancelled
                    // AsyncTask skips onPostExecute, so its list is never shown.
                    loadTask.cancel(false);
                }
                loadTask = new LoadMessagesTask(ChatDialogActivity.this, String.valueOf(group.groupId));
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private void sendText(String text) {
        // A new helper is made for each send: the message is added, waiting for the ack is turned
        // on, and then send starts.
        SendMessageHelper helper = new SendMessageHelper();
        helper.addTextMessage(group, text);
        helper.enableWaitAckTask(this);
        helper.send();
    }

    /** A video message plays in VideoPlaybackActivity: the user's own from its file while there is one, else from the server. */
    private void playVideo(MessageObj message) {
        // Every row click comes here, so taps on rows that are not videos are ignored.
        if (message.getMessageType() != MessageObj.MessageType.Video) {
            return;
        }
        Intent intent = new Intent(this, VideoPlaybackActivity.class)
                .putExtra("messageObj", message)
                .putExtra("isVideoMessage", true)
                .putExtra("Group", group);
        // An extra is added only when its property exists; a message with both a local path and a
        // server URL passes both to the player.
        if (message.getProperty("videoPath") != null) {
            intent.putExtra("video_playback_path", message.getProperty("videoPath"));
        }
        if (message.getProperty("original") != null) {
            intent.putExtra("video_playback_url", message.getProperty("original"));
        }
        // Started for a result so a deletion made in the player comes back to onActivityResult.
        startActivityForResult(intent, REQUEST_PLAY);
    }

    /** The rows: text, photo, video and post messages, the user's and the others'. */
    private class MessageAdapter extends BaseAdapter {
        private static final int KIND_TEXT = 0;
        private static final int KIND_PHOTO = 1;
        private static final int KIND_VIDEO = 2;
        private static final int KIND_POST = 3;
        /**
         * The number of kinds. It is also the offset that separates the others' row types from the
         * user's own.
         */
        private static final int KINDS = 4;

        private final List<MessageObj> messages = new ArrayList<>();

        void setMessages(List<MessageObj> list) {
            messages.clear();
            if (list != null) {
                messages.addAll(list);
            }
            notifyDataSetChanged();
        }

        private boolean isMine(MessageObj message) {
            // Compares the user id, as text, with the sender id. Before the self info is known the
            // id is 0, so only a sender "0" would count as the user's.
            return String.valueOf(UserSession.getInstance().getUserId()).equals(message.getSenderId());
        }

        private int kindOf(MessageObj message) {
            // Any other message type falls back to a text row.
            switch (message.getMessageType()) {
                case Photo:
                    return KIND_PHOTO;
                case Video:
                    return KIND_VIDEO;
                case BCPost:
                    return KIND_POST;
                default:
                    return KIND_TEXT;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Four kinds on two sides make eight types. ListView only reuses a row for the same
            // type, so a recycled view always has the right layout.
            return KINDS * 2;
        }

        @Override
        public int getItemViewType(int position) {
            MessageObj message = getItem(position);
            // For example, another user's video gives 2 + 4 = 6, and the user's own photo gives 1
            // + 0 = 1.
            return kindOf(message) + (isMine(message) ? 0 : KINDS);
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public MessageObj getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getId();
        }

        private View inflate(MessageObj message, ChatItemViewHolder holder, ViewGroup parent) {
            // The user's rows come from ChatItemViewInflater and the others' from
            // ChatMessageViewInflater. Each inflater is given the new holder along with the
            // inflater and parent.
            LayoutInflater inflater = getLayoutInflater();
            boolean mine = isMine(message);
            switch (kindOf(message)) {
                case KIND_PHOTO:
                    return mine ? ChatItemViewInflater.inflatePhotoMessage(holder, inflater, parent)
                            : ChatMessageViewInflater.inflatePhotoMessage(holder, inflater, parent);
                case KIND_VIDEO:
                    return mine ? ChatItemViewInflater.inflateVideoMessage(holder, inflater, parent)
                            : ChatMessageViewInflater.inflateVideoMessage(holder, inflater, parent);
                case KIND_POST:
                    return mine ? ChatItemViewInflater.inflateBroadcastPost(holder, inflater, parent)
                            : ChatMessageViewInflater.inflateBroadcastPost(holder, inflater, parent);
                default:
                    return mine ? ChatItemViewInflater.inflateTextMessage(holder, inflater, parent)
                            : ChatMessageViewInflater.inflateTextMessage(holder, inflater, parent);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageObj message = getItem(position);
            ChatItemViewHolder holder;
            // A row is inflated only when there is no recycled view; its holder rides on the
            // view's tag and is reused with it.
            if (convertView == null) {
                holder = new ChatItemViewHolder();
                convertView = inflate(message, holder, parent);
                convertView.setTag(holder);
            } else {
                holder = (ChatItemViewHolder) convertView.getTag();
            }
            // Set on every bind, because a recycled row can show a different position.
            holder.position = position;
            bind(holder, message);
            return convertView;
        }

        private void setText(TextView view, CharSequence text) {
            // Not every layout has every view, so holder fields can be null; those views are
            // skipped, and null text becomes empty.
            if (view != null) {
                view.setText(text != null ? text : "");
            }
        }

        private void setVisible(View view, boolean visible) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        private void loadInto(android.widget.ImageView view, String source) {
            // With no source, the pending Glide load and the image are both cleared, so a recycled
            // row does not keep the last message's picture.
            if (view != null && source != null && !source.isEmpty()) {
                Glide.with(ChatDialogActivity.this).load(source).into(view);
            } else if (view != null) {
                Glide.with(ChatDialogActivity.this).clear(view);
                view.setImageDrawable(null);
            }
        }

        private void bind(ChatItemViewHolder holder, MessageObj message) {
            if (message.getSendTime() != null) {
                // Shows only the time of day from the send time, via the platform's DateUtils
                // format.
                setText(holder.timeText, DateUtils.formatDateTime(ChatDialogActivity.this, message.getSendTime().getTime(),
                        DateUtils.FORMAT_SHOW_TIME));
            }
            // The failure mark shows only for the failed status, and the progress bar only while
            // uploading.
            setVisible(holder.sendFailView, MessageObj.STATUS_FAILED.equals(message.getStatus()));
            setVisible(holder.sendingProgressBar, MessageObj.STATUS_UPLOADING.equals(message.getStatus()));
            if (!isMine(message) && holder.nameText != null) {
                // The name is looked up in the friend store while the row binds. If the sender is
                // not a known friend, the raw sender id is shown.
                Friend sender = FriendRepository.getFriendDao().getFriend(message.getSenderId());
                setText(holder.nameText, sender != null ? sender.getDisplayName() : message.getSenderId());
            }
            switch (kindOf(message)) {
                case KIND_PHOTO: {
                    String thumbnail = message.getProperty("thumbnail");
                    // The thumbnail comes first; the "imageItem" property is used only when there
                    // is no thumbnail.
                    loadInto(holder.photoView, thumbnail != null ? thumbnail : message.getProperty("imageItem"));
                    break;
                }
                case KIND_VIDEO: {
                    String thumbnail = message.getProperty("thumbnail");
                    loadInto(holder.photoView, thumbnail != null ? thumbnail : message.getProperty("videoThumbPath"));
                    String duration = message.getProperty("duration");
                    if (duration != null) {
                        try {
                            // Duration text is parsed as a long and formatted by
                            // AppUtils.formatTime. Text that does not parse blanks the label, and
                            // with no duration the label is left as it was.
                            setText(holder.durationText, AppUtils.formatTime(Long.parseLong(duration)));
                        } catch (NumberFormatException e) {
                            setText(holder.durationText, "");
                        }
                    }
                    break;
                }
                case KIND_POST:
                    // The post's title comes first; when there is none, its text is used.
                    setText(holder.contentText, message.getProperty("postTitle") != null ? message.getProperty("postTitle") : message.getProperty("text"));
                    setText(holder.creatorName, message.getProperty("authorName"));
                    setText(holder.likeCountText, message.getProperty("likeCount"));
                    setText(holder.commentCountText, message.getProperty("replyCount"));
                    setText(holder.circleCountText, message.getProperty("circleInCount"));
                    loadInto(holder.coverImage, message.getProperty("postThumbnail"));
                    loadInto(holder.creatorAvatar, message.getProperty("authorThumbnail"));
                    break;
                default:
                    setText(holder.contentText, message.getText());
                    break;
            }
        }
    }

    // ---- pages ---------------------------------------------------------------------------------

    private void showRoom(Group room) {
        // Id, type and name follow the server's (a room read from the broadcast server's answer carries only those).
        room.id = room.groupId;
        room.type = room.groupType;
        room.name = room.displayName;
        group = room;
        // The title shows the server's display name, or stays empty when there is none.
        titleView.setText(room.displayName != null ? room.displayName : "");
        createButton.setVisibility(View.GONE);
        settingButton.setVisibility(View.VISIBLE);
        messageList.setVisibility(View.VISIBLE);
        // One transaction both drops the people picker and adds the input bar, so they switch
        // together.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (searchPeopleFragment != null) {
            transaction.remove(searchPeopleFragment);
            searchPeopleFragment = null;
        }
        // An input fragment already restored under its tag is reused, and the listener is set on
        // it either way.
        MessageInputFragment input = (MessageInputFragment) getSupportFragmentManager().findFragmentByTag(TAG_MESSAGE_INPUT);
        if (input == null) {
            input = new MessageInputFragment();
            transaction.add(R.id.messageInputContainer, input, TAG_MESSAGE_INPUT);
        }
        input.setMessageInputListener(inputListener);
        // The commit allows state loss, because showRoom also runs from the async callbacks of the
        // request room load and room creation.
        transaction.commitAllowingStateLoss();
        reloadMessages();
    }

    private void showPeoplePicker() {
        // While picking people the list is hidden and the create button stays disabled until
        // someone is selected.
        messageList.setVisibility(View.GONE);
        createButton.setVisibility(View.VISIBLE);
        createButton.setEnabled(false);
        // A picker restored under its tag is reused; only a new one gets the multi-select
        // arguments.
        searchPeopleFragment = (SearchPeopleFragment) getSupportFragmentManager().findFragmentByTag(TAG_SEARCH_PEOPLE);
        if (searchPeopleFragment == null) {
            searchPeopleFragment = new SearchPeopleFragment();
            Bundle args = new Bundle();
            args.putBoolean("enableMultiSelect", true);
            args.putBoolean("hideBlockedUser", true);
            args.putBoolean("disableGroupList", true);
            searchPeopleFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.searchPeopleLayout, searchPeopleFragment, TAG_SEARCH_PEOPLE)
                    .commitAllowingStateLoss();
        }
        searchPeopleFragment.setItemSelectListener(new SearchPeopleFragment.ItemSelectListener() {
            @Override
            public void onItemSelected(SearchPeopleData target, boolean isSelected) {
                // The button turns on whenever at least one person is selected, and off again when
                // none are.
                createButton.setEnabled(!searchPeopleFragment.getSelectedIds().isEmpty());
            }
        });
    }

    /** Creates the room of the picked people on the server, then shows it. */
    private void createRoom() {
        if (searchPeopleFragment == null) {
            return;
        }
        // The selected ids are copied, so later changes to the picker do not change the list sent
        // to the creator.
        List<Long> memberIds = new ArrayList<>(searchPeopleFragment.getSelectedIds());
        ChatGroupCreator creator = new ChatGroupCreator(this, friendsClient, memberIds);
        creator.setListener(new ChatGroupCreator.CreateGroupListener() {
            @Override
            public void onCreated(Group created) {
                showRoom(created);
            }

            @Override
            public void onFailure(String reason) {
                // A failure with no reason is silent; one with a reason is shown to the user.
                if (reason != null) {
                    AppUtils.showMessage(ChatDialogActivity.this, reason);
                }
            }
        });
        creator.createGroup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.u_activity_chat_dialog);
        friendsClient = new FriendsClient(this);
        titleView = findViewById(R.id.title);
        messageList = findViewById(R.id.ChatMessageListView);
        messageList.setAdapter(adapter);
        messageList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                playVideo(adapter.getItem(position));
            }
        });
        createButton = findViewById(R.id.done);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRoom();
            }
        });
        settingButton = findViewById(R.id.setting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ChatDialogActivity.this, MessageSettingActivity.class).putExtra("Group", group), REQUEST_SETTING);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registered before any room is shown, so events that arrive during the first load still
        // cause a reload.
        ChatManager.getInstance().addListener(messageListener);

        // The entry paths are checked in this order: a given room, then a new message, then a
        // message request. An intent with none of them closes the dialog.
        Group room = getIntent().getParcelableExtra("Group");
        if (room != null) {
            showRoom(room);
        } else if (getIntent().getBooleanExtra("createNewMessage", false)) {
            showPeoplePicker();
        } else if (getIntent().getStringExtra("msrId") != null) {
            new LoadRequestRoomTask(this, getIntent().getStringExtra("msrId"), getIntent().getBooleanExtra("isPreview", false))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            finish();
        }
    }

    /**
     * The room's settings close with the room as changed there, or with "isLeaveGroup" once the user
     * left it; the photo picker with its picked photos (SelectedImages), the video picker with its
     * "import_video". Picked media are sent to the room. The player closes with "operationResult" 1
     * and its "messageObj" when the user deleted that message: it leaves the room's store and list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked media are sent only when the picker returned OK and a room is shown.
        if ((requestCode == REQUEST_PHOTO || requestCode == REQUEST_VIDEO) && resultCode == RESULT_OK && group != null) {
            SendMessageHelper helper = new SendMessageHelper();
            if (requestCode == REQUEST_PHOTO) {
                // Photos are read from the shared SelectedImages holder, not from the result
                // intent.
                helper.addPhotoMessages(group, SelectedImages.getInstance().getImages());
            } else if (data != null && data.getSerializableExtra("import_video") != null) {
                // The video picker returns a single video, sent as a one-item list.
                helper.sendVideos(group, java.util.Collections.singletonList((VideoItem) data.getSerializableExtra("import_video")));
            }
            helper.enableWaitAckTask(this);
            helper.send();
        }
        if (requestCode == REQUEST_PLAY && resultCode == RESULT_OK && data != null && data.getIntExtra("operationResult", 0) == 1) {
            // The message is deleted from the store by its message id, and the reload then drops
            // its row from the list.
            FriendRepository.getMessageDao().deleteMessage(((MessageObj) data.getParcelableExtra("messageObj")).getMessageId());
            reloadMessages();
        }
        if (requestCode == REQUEST_SETTING && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("isLeaveGroup", false)) {
                // Leaving the room closes the dialog, because there is nothing left to show.
                finish();
            } else if (data.getParcelableExtra("Group") != null) {
                // The edited room replaces the one shown and its title is refreshed; the messages
                // are not reloaded.
                group = data.getParcelableExtra("Group");
                titleView.setText(group.displayName != null ? group.displayName : "");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later events from reloading a destroyed screen.
        ChatManager.getInstance().removeListener(messageListener);
        if (loadTask != null) {
            // Cancelling keeps a pending load from touching the destroyed screen; it skips
            // onPostExecute.
            loadTask.cancel(false);
        }
        if (friendsClient != null) {
            // The client made in onCreate is closed with the activity.
            friendsClient.close();
        }
    }
}
