/*
 * Lets the user pick contacts and groups and share a post, taken from the "post" intent extra, to
 * each of them, with an optional typed text message after it. onCreate wires the views, adds a
 * multi-select SearchPeopleFragment and a MessageInputFragment, and connects the chat service. A
 * "sendText" command from the input fragment starts a ShareTask on a background pool. ShareTask
 * turns each selection into a Group, creating one-to-one chat rooms for users through
 * CreateChatRoomCallable, then queues the messages per group and sends them. A long press switches
 * to an edit mode, tracked only by the edit layout's visibility, which the done and cancel buttons
 * leave again.
 */
package com.torletro.you.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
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

import androidx.fragment.app.FragmentTransaction;

import com.torletro.you.AppService;
import com.torletro.you.BaseFragmentActivity;
import com.torletro.you.DrawableIds;
import com.torletro.you.FriendRepository;
import com.torletro.you.LayoutRes;
import com.torletro.you.StringIds2;
import com.torletro.you.UModuleEventManager;
import com.torletro.you.UserSession;
import com.torletro.you.ViewIds;
import com.torletro.you.activity.chatdialog.SendMessageHelper;
import com.torletro.you.adapter.searchpeople.SearchPeopleData;
import com.torletro.you.chat.ChatManager2;
import com.torletro.you.contactpicker.MessageInputFragment;
import com.torletro.you.contactpicker.SearchPeopleFragment;
import com.torletro.you.database.Group;
import com.torletro.you.friends.Friend;
import com.torletro.you.friends.FriendsClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SharePostActivity extends BaseFragmentActivity {
    private static final String TAG = SharePostActivity.class.getSimpleName();
    private View backButton;
    private EditText searchEditText;
    private SearchPeopleFragment searchPeopleFragment;
    private MessageInputFragment messageInputFragment;
    private View editLayout;
    private View searchTextView;
    private View cancelButton;
    private Button doneButton;
    private TextView titleView;
    private ProgressDialog progressDialog;

    /**
     * Created in onCreate and closed in onDestroy; CreateChatRoomCallable calls it from worker
     * threads to create groups.
     */
    private FriendsClient chatRoomManager;
    /**
     * The latest task started by startShare; dismissListener cancels it.
     */
    private ShareTask shareTask;

    /**
     * Post content sent to every resolved group; stays empty when the intent carries no "post"
     * extra.
     */
    private String postText = "";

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
            // Each change passes the full current query, not just the changed span.
            searchPeopleFragment.setFilter(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private MessageInputFragment.MessageInputListener messageInputListener = new MessageInputFragment.MessageInputListener() {

        // With nothing selected this returns at once, so no dialog appears and no task starts.
        private void sendText(String text) {
            final List<SearchPeopleData> selectedItems = searchPeopleFragment.getSelectedItems();
            if (!selectedItems.isEmpty()) {
                startShare(selectedItems, text);
            }
        }

        @Override
        public void onCommand(String command, Map<String, Object> parameters) {
            // Only the "sendText" command with a "text" parameter is acted on; other commands, or
            // one without text, are ignored. Empty text can arrive because the fragment is built
            // with enableEmptyInput, and then only the post is sent.
            if (command.equals("sendText")) {
                if (parameters.containsKey("text")) {
                    sendText((String)parameters.get("text"));
                }
            }
        }
    };

    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike cancel, done calls removeSelectedItems before restoring the default filter.
            // The remaining steps leave edit mode in the same order as cancel, and updateTitle
            // must follow hideEditLayout because isEditMode reads that visibility.
            searchPeopleFragment.removeSelectedItems();
            searchPeopleFragment.applyDefaultFilter();
            hideEditLayout();
            showSearchText();
            updateTitle();
            showMessageInput();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
            // Edit mode is entered only from sharing mode. A long press while already editing is
            // still consumed by returning true, so no normal click follows it.
            if (!isEditMode()) {
                searchPeopleFragment.applyFullFilter();
                removeMessageInput();
                showEditLayout();
                hideSearchText();
                updateTitle();
                updateDoneButton();
            }
            return true;
        }
    };

    private SearchPeopleFragment.ItemSelectListener searchPeopleListener = new SearchPeopleFragment.ItemSelectListener() {
        @Override
        public void onItemSelected(SearchPeopleData searchPerson, boolean isSelected) {
            // Keeps the done button's count and enabled state in step with every selection change.
            updateDoneButton();
        }
    };

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Fires on a back press, since the dialog is cancelable, and on any dismiss call.
            // Cancelling makes the task skip sending if it has not reached that step yet.
            if (shareTask != null)
                shareTask.cancel();
        }
    };

    private void initChatService() {
        // Chat is enabled and AppService initialised before connect runs with the session's user
        // id and token.
        ChatManager2.getInstance().setEnabled(true);
        AppService.getInstance().init(getApplication());
        ChatManager2.getInstance().connect(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), false, null);
    }

    private void startShare(List<SearchPeopleData> selectedItems, String message) {
        // The dialog stays up until the task either finishes the activity or dismisses it because
        // no group resolved.
        progressDialog = ProgressDialog.show(this, "", getString(StringIds2.u_loading), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnDismissListener(dismissListener);

        UModuleEventManager.UModuleEvent event = new UModuleEventManager.UModuleEvent(UModuleEventManager.EventType.SHARE, "click");
        event.putParam("shareType", "share_post");
        UModuleEventManager.getInstance().dispatchEvent(event);

        shareTask = new ShareTask(selectedItems, message);
        // Runs on AsyncTask's shared pool so that resolveGroups can block on its futures without
        // stalling the UI thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(shareTask);
    }

    private void hideEditLayout() {
        editLayout.setVisibility(View.GONE);
    }

    private void removeMessageInput() {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hides the fragment rather than removing it, so showMessageInput can bring back the same
        // instance.
        transaction.hide(messageInputFragment);
        transaction.commitAllowingStateLoss();
    }

    private void hideSearchText() {
        searchTextView.setVisibility(View.GONE);
    }

    private void setupFragments(Bundle savedInstanceState) {
        // A null state means a fresh start: both fragments are created, configured and added under
        // fixed tags. Multi-select is capped at 100 picks, and blocked users are hidden.
        if (savedInstanceState == null) {
            searchPeopleFragment = new SearchPeopleFragment();

            Bundle args = new Bundle();
            args.putBoolean("enableMultiSelect", true);
            args.putBoolean("enableMutexUserGroup", false);
            args.putBoolean("hideBlockedUser", true);
            args.putInt("selectionNumLimit", 100);
            searchPeopleFragment.setArguments(args);

            searchPeopleFragment.setLongClickListener(itemLongClickListener);
            searchPeopleFragment.setItemSelectListener(searchPeopleListener);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(ViewIds.searchPeopleLayout, searchPeopleFragment, "tagSearchPeople");
            transaction.show(searchPeopleFragment);
            transaction.commitAllowingStateLoss();

            messageInputFragment = new MessageInputFragment();

            Bundle inputArgs = new Bundle();
            inputArgs.putBoolean("enableEmptyInput", true);
            inputArgs.putBoolean("enableSharePost", false);
            inputArgs.putBoolean("enableSharePhoto", false);
            inputArgs.putBoolean("enableShareVideo", false);
            inputArgs.putBoolean("enableSticker", false);
            messageInputFragment.setArguments(inputArgs);

            messageInputFragment.setMessageInputListener(messageInputListener);

            FragmentTransaction inputMessageTransaction = getSupportFragmentManager().beginTransaction();
            inputMessageTransaction.add(ViewIds.messageInputContainer, messageInputFragment, "tagMessageInput");
            inputMessageTransaction.show(messageInputFragment);
            inputMessageTransaction.commitAllowingStateLoss();
        }
        else {
            // After recreation the framework restores the fragments itself, so they are found by
            // tag and given this activity's listeners again. The listeners are set through setters
            // on each instance rather than through the arguments, so they must be set on every
            // restored instance.
            searchPeopleFragment = (SearchPeopleFragment)getSupportFragmentManager().findFragmentByTag("tagSearchPeople");
            if (searchPeopleFragment != null) {
                searchPeopleFragment.setLongClickListener(itemLongClickListener);
                searchPeopleFragment.setItemSelectListener(searchPeopleListener);
            }
            messageInputFragment = (MessageInputFragment)getSupportFragmentManager().findFragmentByTag("tagMessageInput");
            if (messageInputFragment != null) {
                messageInputFragment.setMessageInputListener(messageInputListener);
            }
        }
    }

    private void showEditLayout() {
        editLayout.setVisibility(View.VISIBLE);
    }

    private void showMessageInput() {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(messageInputFragment);
        transaction.commitAllowingStateLoss();
    }

    private void showSearchText() {
        searchTextView.setVisibility(View.VISIBLE);
    }

    private void updateDoneButton() {
        int selectedNum = searchPeopleFragment.getSelectedItems().size();
        // Appends the count to the label. For example, 3 selected gives the delete text followed
        // by " (3)". The button is enabled only for a count above zero.
        String append = " (" + selectedNum + ")";
        doneButton.setText(getResources().getString(StringIds2.u_menu_delete) + append);
        if (selectedNum > 0)    doneButton.setEnabled(true);
        else    doneButton.setEnabled(false);
    }

    private void updateTitle() {
        if (isEditMode())
            titleView.setText(getString(StringIds2.u_edit_contacts));
        else
            titleView.setText(getString(StringIds2.u_post_share_to));
    }

    @Override
    public void finish() {
        super.finish();
    }

    public boolean isEditMode() {
        // Edit mode has no field of its own; the edit layout's visibility is the state, which is
        // why onCreate hides the layout before the first updateTitle.
        return editLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(LayoutRes.u_activity_share_post);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle bundle = getIntent().getExtras();
        // Falls back to an empty post when the extras hold no "post" key. With no extras at all,
        // the field keeps its initial empty value.
        if (bundle != null)
            postText = getIntent().hasExtra("post") ? bundle.getString("post") : "";

        backButton = findViewById(ViewIds.back);
        backButton.setOnClickListener(backClickListener);

        searchEditText = (EditText)findViewById(ViewIds.SearchEditText);
        searchEditText.addTextChangedListener(searchTextWatcher);

        editLayout = findViewById(ViewIds.editlayout);

        searchTextView = findViewById(ViewIds.search_text);

        cancelButton = findViewById(ViewIds.edit_cancel);
        cancelButton.setOnClickListener(cancelClickListener);

        doneButton = (Button)findViewById(ViewIds.edit_done);
        doneButton.setOnClickListener(doneClickListener);

        titleView = (TextView)findViewById(ViewIds.title);

        hideEditLayout();
        updateTitle();

        findViewById(ViewIds.inputBarShadow).setBackgroundResource(DrawableIds.bc_tab_shadow);

        chatRoomManager = new FriendsClient(this);

        // Runs only after every view is found, because the listeners handed to the fragments call
        // updateTitle and updateDoneButton on those views.
        setupFragments(savedInstanceState);

        initChatService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are detached and the FriendsClient closed. Dismissing a dialog that is still
        // showing also fires dismissListener, which cancels any running share.
        backButton.setOnClickListener(null);
        searchEditText.removeTextChangedListener(searchTextWatcher);
        cancelButton.setOnClickListener(null);
        doneButton.setOnClickListener(null);
        if (chatRoomManager != null)
            chatRoomManager.close();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Resolves one USER entry to a Group on a worker thread. An existing group found by the
     * friend's jid is reused; otherwise a "Dual" group with that single member is created through
     * chatRoomManager. Non-user entries and a failed creation yield null, which resolveGroups
     * skips.
     */
    private class CreateChatRoomCallable implements Callable<Group> {

        private SearchPeopleData searchPerson;

        public CreateChatRoomCallable(SearchPeopleData searchPerson) {
            this.searchPerson = searchPerson;
        }

        @Override
        public Group call() {
            if (SearchPeopleData.Type.USER == searchPerson.type) {
                final Friend friend = (Friend)searchPerson.data;
                Group group = FriendRepository.getInstance().findGroupByJid(friend.jid);
                if (group == null) {
                    List<Long> memberIds = new ArrayList<>();
                    memberIds.add(friend.userId);
                    group = chatRoomManager.createGroup(memberIds, null, "Dual");
                    if (group == null)
                        Log.d(TAG, "[CreateChatRoomCallable] create group fail.");
                }
                if (group != null) {
                    return group;
                }
            }

            return null;
        }
    }

    /**
     * Background job that resolves the selection to groups, queues the post and the optional text
     * for each, and sends them. The cancelled flag is checked after resolving and again after
     * queueing, so a cancel only stops sending if it arrives before helper.send.
     */
    private class ShareTask implements Runnable {

        private List<SearchPeopleData> people;
        private long timeoutSeconds = 10;       // 10 seconds
        /**
         * Filled by resolveGroups; cancel walks the same list to stop the pending lookups.
         */
        private List<FutureTask<Group>> futures = new ArrayList<>();
        private String message;
        private boolean cancelled = false;

        public ShareTask(List<SearchPeopleData> people, String message) {
            this.people = people;
            this.message = message;
        }

        /**
         * GROUP entries are taken as they are. USER entries become futures that run in parallel on
         * UserSession.EXECUTOR and are then awaited in list order.
         */
        private List<Group> resolveGroups(List<SearchPeopleData> people) {
            final List<Group> groups = new ArrayList<>();

            for (SearchPeopleData person : people) {
                if (SearchPeopleData.Type.GROUP == person.type) {
                    final Group group = (Group)person.data;
                    groups.add(group);
                } else if (SearchPeopleData.Type.USER == person.type) {
                    final CreateChatRoomCallable callable = new CreateChatRoomCallable(person);
                    final FutureTask<Group> task = new FutureTask<>(callable);
                    futures.add(task);
                }
            }

            for (FutureTask<Group> future : futures) {
                UserSession.EXECUTOR.execute(future);
            }

            try {
                for (FutureTask<Group> task : futures) {
                    // Each wait, not the whole loop, is bounded by timeoutSeconds times the number
                    // of futures. For example, 3 users allow up to 30 seconds per get.
                    Group group = task.get(timeoutSeconds * futures.size(), TimeUnit.SECONDS);
                    if (group != null) {
                        groups.add(group);
                        // Both reused and newly created groups are passed to updateGroup.
                        FriendRepository.getInstance().updateGroup(group);
                    }
                }
            }
            catch (InterruptedException | TimeoutException | ExecutionException | CancellationException ex) {
                // A failure, timeout or cancel of any single future discards every result, the
                // GROUP entries included. For example, two groups plus one timed-out user give an
                // empty list, so nothing is sent.
                ex.printStackTrace();
                return Collections.emptyList();
            }

            return groups;
        }

        /**
         * Called on the UI thread by dismissListener. cancel(true) interrupts running callables,
         * and a cancelled future makes its pending get throw, which ends resolveGroups with an
         * empty list.
         */
        public void cancel() {
            cancelled = true;

            for (FutureTask<Group> future : futures) {
                future.cancel(true);
            }
        }

        @Override
        public void run() {
            List<Group> groups = resolveGroups(people);
            if (cancelled)
                return;

            if (groups != null && !groups.isEmpty()) {

                boolean hasMessage = message != null && !message.isEmpty();
                SendMessageHelper helper = new SendMessageHelper();
                for (Group group : groups) {
                    // Every group gets the post, followed by the text only when the text is
                    // non-empty.
                    helper.addPostMessage(group, postText);
                    if (hasMessage)
                        helper.addTextMessage(group, message);
                }

                if (cancelled)
                    return;

                helper.enableWaitAckForShare(SharePostActivity.this, false, false, true);
                helper.send();
                // The activity closes only after a send is issued. With no resolved groups the
                // user stays on this screen, with the loading dialog closed.
                finish();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dialogs must be touched on the UI thread. This dismissal also fires
                        // dismissListener, whose cancel has no effect on futures that are already
                        // done.
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }
}
