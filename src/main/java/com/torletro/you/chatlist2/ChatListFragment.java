/*
 * Shows the user's chat groups in two lists: approved conversations, streamed from ChatListHandler
 * through RxJava, and pending message requests, loaded by an AsyncTask, each with its own adapter.
 * onViewCreated builds the FriendsClient and binds views and adapters, then onResume loads both
 * lists once per view, and a login or logout clears and reloads them through resetDataAsync.
 * Adapter count callbacks drive the shared empty-state and section-title visibility. A long-press
 * context menu deletes, blocks or leaves a group, with SocialApi server calls followed by local
 * removal. Listeners added to singletons are removed in onDestroyView and onDetach.
 */
package com.torletro.you.chatlist2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torletro.you.AppService;
import com.torletro.you.ChatListHandler;
import com.torletro.you.DrawableIds;
import com.torletro.you.LayoutRes;
import com.torletro.you.StringIds2;
import com.torletro.you.UModuleEventManager;
import com.torletro.you.UserSession;
import com.torletro.you.ViewIds;
import com.torletro.you.activity.ChatDialogActivity;
import com.torletro.you.activity.PendingChatListActivity;
import com.torletro.you.broadcast.BroadcastHub;
import com.torletro.you.chat.ChatManager2;
import com.torletro.you.chatlist.ChatListAdapter;
import com.torletro.you.chatlist.PendingChatListAdapter;
import com.torletro.you.database.Group;
import com.torletro.you.friends.ApiRequest;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.friends.SocialApi;
import com.torletro.you.utility.AppUtils;
import com.pf.common.utility.ConnectivityUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatListFragment extends Fragment {
    /**
     * Public so a host can reuse it. A logged-out user gets only a needLogin ACCOUNT event and no
     * activity is started.
     */
    public View.OnClickListener createGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UserSession.getInstance().isLoggedIn()) {
                final Intent intent = new Intent(getActivity(), ChatDialogActivity.class);
                // The createNewMessage flag opens ChatDialogActivity with no Group extra, unlike
                // openChat, which passes the chosen Group.
                intent.putExtra("createNewMessage", true);
                startActivity(intent);
                UModuleEventManager.getInstance().dispatchEvent(new UModuleEventManager.UModuleEvent(UModuleEventManager.EventType.BROADCAST, "click"));
            } else {
                UModuleEventManager.getInstance().dispatchEvent(new UModuleEventManager.UModuleEvent(UModuleEventManager.EventType.ACCOUNT, "needLogin"));
            }
        }
    };
    private static final String TAG = ChatListFragment.class.getSimpleName();
    /**
     * Holds the approved-groups subscription and is disposed in onDestroy, so stream results stop
     * reaching the adapters once the fragment is destroyed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private View emptyLayout;
    private ListView chatListView;
    private ListView pendingGroupListView;
    private View createGroupLayout;
    private TextView noConnectionText;
    private View deleteButton;
    private View toTopButton;
    private ChatListAdapter chatListAdapter;
    private PendingChatListAdapter pendingGroupAdapter;
    private View conversationTitle;
    private TextView messageRequestTitle;
    private View messageRequestMoreButton;
    /**
     * Kept so onDetach can cancel a pending-list load that is still running.
     */
    private LoadGroupsTask loadGroupsTask;
    /**
     * Created in onViewCreated before bindViews, which hands it to the pending adapter. It is
     * closed in onDetach.
     */
    private FriendsClient friendManager;
    private XmppConnector friendPresenceHandler;
    private SyncDataHelper friendSyncer;
    /**
     * Guards onResume against starting a second load for the same view. It is set when the
     * approved stream starts and again when the pending task finishes, and cleared in
     * onDestroyView.
     */
    private boolean approvedGroupsLoaded = false;
    private BroadcastHub.BroadcastHubListener groupEventListener = new BroadcastHub.BroadcastHubListener() {
        @Override
        public void onClosed() {
        }

        @Override
        public void onGroupChanged(Group group) {
            // Forwards every group change from the hub to the adapter. The listener is added in
            // bindViews and removed in onDestroyView.
            chatListAdapter.updateSelectedItems(group);
        }
    };
    private View.OnClickListener messageRequestMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent pendingChatListIntent = new Intent(getActivity(), PendingChatListActivity.class);
            // The pending list is stored under the PendingGroupList key before the activity
            // starts. KeyedListCache.take returns it once and then drops the entry.
            KeyedListCache.getInstance().put("PendingGroupList", pendingGroupAdapter.getGroups());
            startActivity(pendingChatListIntent);
        }
    };
    private View.OnClickListener toTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            scrollToTop();
        }
    };
    private UserSession.SessionListener accountChangeListener = new UserSession.SessionListener() {
        @Override
        public void onLogin() {
            // Login and logout take the same path: both lists are cleared and reloaded for the new
            // session state.
            resetDataAsync();
        }

        @Override
        public void onLogout() {
            resetDataAsync();
        }
    };
    /**
     * The to-top button is updated only when scrolling settles into SCROLL_STATE_IDLE, not on
     * every scroll frame.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        private boolean isAtTop(AbsListView view) {
            // Header views count as positions, so a visible header also reads as being at the top.
            return view.getFirstVisiblePosition() == 0;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            if (i == SCROLL_STATE_IDLE) {
                if (isAtTop(absListView)) {
                    hideToTopButton();
                } else {
                    showToTopButton();
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
    private ChatManager2.ConnectionListener connectionListener = new ChatManager2.ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean connected) {
            // This callback can come from any thread, so the view update is posted to the UI
            // thread. It is skipped when getActivity() is null.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateConnectionStatus();
                    }
                });
            }
        }
    };
    private AdapterView.OnItemClickListener chatItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions include header views, so the header count is subtracted to get
            // the adapter index. With one header, a tap at position 3 reads adapter item 2.
            int viewPosition = position;
            int headerCount = chatListView.getHeaderViewsCount();
            // In selection mode a tap toggles the item's check state instead of opening the chat.
            if (chatListAdapter.isSelectionMode()) {
                chatListAdapter.onItemCheckClicked(view, viewPosition - headerCount);
            } else if (viewPosition - headerCount >= 0) {
                viewPosition -= headerCount;
                Group item = chatListAdapter.getItem(viewPosition);
                if (item != null) {
                    openChat(item);
                }
            }
        }
    };
    private AdapterView.OnItemClickListener pendingItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // No header views are added to the pending list here, so its position is used directly
            // as the adapter index.
            Group item = pendingGroupAdapter.getItem(position);
            if (item != null) {
                openChat(item);
            }
        }
    };
    private View.OnClickListener deleteButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty selection leaves edit mode on, so the user can still pick items.
            if (!chatListAdapter.isSelectionEmpty()) {
                chatListAdapter.deleteSelectedGroups();
                setEditMode(false);
            }
        }
    };
    /**
     * Both adapters' count callbacks run the same two updates. updateMessageRequestTitle runs
     * last, so its choice for the more button overrides the one made in updateEmptyState.
     */
    private ChatListAdapter.CountChangedListener chatAdapterListener = new ChatListAdapter.CountChangedListener() {
        @Override
        public void onCountChanged(int count) {
            updateEmptyState();
            updateMessageRequestTitle();
        }
    };
    private PendingChatListAdapter.ItemCountListener pendingAdapterListener = new PendingChatListAdapter.ItemCountListener() {
        @Override
        public void onCountChanged(int count) {
            updateEmptyState();
            updateMessageRequestTitle();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.u_fragment_chat_list, container, false);
    }

    private void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    private void blockUser(Group blockGroup) {
        // Smack's parseName takes the part of the JID before the '@'. That part must be numeric,
        // or Long.valueOf throws NumberFormatException before any dialog is shown.
        long blockUserId = Long.valueOf(org.jivesoftware.smack.util.StringUtils.parseName(blockGroup.jid));
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(StringIds2.u_loading), true);
        BlockUserCallback blockUserCallback = new BlockUserCallback(progressDialog, blockGroup);
        // One callback object serves as both the result and the error handler, so the progress
        // dialog is dismissed on either outcome.
        SocialApi.blockUser(friendManager, blockUserId, blockUserCallback, blockUserCallback).start();
    }

    private void initFriendSync() {
        if (friendManager != null) {
            // A new SyncDataHelper is made and synced on each call. Before onViewCreated
            // friendManager is null and nothing happens.
            friendSyncer = new SyncDataHelper(friendManager);
            friendSyncer.sync();
        }
    }

    private void initPresenceHandler() {
        // The presence handler is created only once and reused, but checkJidAndHeartbeat runs on
        // every call.
        if (friendPresenceHandler == null) {
            friendPresenceHandler = new XmppConnector();
        }

        friendPresenceHandler.checkJidAndHeartbeat(friendManager);
    }

    private void hideToTopButton() {
        toTopButton.setVisibility(View.GONE);
    }

    /**
     * Connects each view to its listener and creates both adapters with empty lists. It must run
     * after friendManager is set, because the pending adapter receives it here.
     */
    private void bindViews(View root) {
        toTopButton = root.findViewById(ViewIds.to_top_btn);
        toTopButton.setOnClickListener(toTopClickListener);

        messageRequestTitle = (TextView) root.findViewById(ViewIds.messageRequestTitle);
        conversationTitle = root.findViewById(ViewIds.conversationTitle);

        deleteButton = root.findViewById(ViewIds.u_delete_btn);
        deleteButton.setOnClickListener(deleteButtonClickListener);

        noConnectionText = (TextView) root.findViewById(ViewIds.noConnectionText);
        toTopButton = root.findViewById(ViewIds.to_top_btn);
        toTopButton.setBackgroundResource(DrawableIds.bc_btn_shadow);

        emptyLayout = root.findViewById(ViewIds.empty_layout_messages);
        createGroupLayout = root.findViewById(ViewIds.u_linearlayout_create_group);
        createGroupLayout.setOnClickListener(createGroupClickListener);

        messageRequestMoreButton = root.findViewById(ViewIds.messageRequestMoreBtn);
        messageRequestMoreButton.setOnClickListener(messageRequestMoreClickListener);

        chatListView = (ListView) root.findViewById(ViewIds.listView);

        chatListView.setOnScrollListener(scrollListener);
        chatListView.setOnItemClickListener(chatItemClickListener);

        pendingGroupListView = root.findViewById(ViewIds.pendingGroupListView);
        pendingGroupListView.setOnItemClickListener(pendingItemClickListener);


        // Both adapters start empty. loadListData fills them later, and their count listeners keep
        // the empty state and titles in step.
        pendingGroupAdapter = new PendingChatListAdapter(getActivity(), LayoutRes.u_view_item_pending_chat_list, new ArrayList<Group>(), true);
        pendingGroupAdapter.setFriendManager(friendManager);
        pendingGroupAdapter.setItemCountListener(pendingAdapterListener);
        pendingGroupListView.setAdapter(pendingGroupAdapter);

        chatListAdapter = new ChatListAdapter(getActivity(), LayoutRes.u_view_item_chat_list, new ArrayList<Group>());
        chatListAdapter.setCountListener(chatAdapterListener);
        chatListView.setAdapter(chatListAdapter);

        // Enables the long-press menu built in onCreateContextMenu. It is undone in onDetach.
        registerForContextMenu(chatListView);

        // These two singleton registrations are removed in onDestroyView, which pairs them with
        // this view's lifetime.
        UserSession.getInstance().addListener(accountChangeListener);
        BroadcastHub.getInstance().addListener(groupEventListener);
    }

    private void leaveGroup(Group group) {
        // The indeterminate progress dialog stays up until LeaveGroupCallback dismisses it on
        // success or error.
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(StringIds2.u_loading), true);

        long groupId = group.groupId;
        LeaveGroupCallback leaveGroupCallback = new LeaveGroupCallback(progressDialog, group);
        SocialApi.leaveGroup(friendManager, groupId, leaveGroupCallback, leaveGroupCallback).start();
    }

    private void loadApprovedGroups() {
        // Set before subscribing, so an onResume that arrives before any result does not subscribe
        // a second time.
        approvedGroupsLoaded = true;
        // The stream is read on the io scheduler and observed on the main thread, so the adapter
        // is only changed on the UI thread. Errors are only logged and leave the list as it is.
        addDisposable(ChatListHandler.observeApprovedGroups()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Group>() {
                    @Override
                    public void accept(Group group) {
                        // Group.EMPTY is compared by reference and is not added. The empty state
                        // and titles are still refreshed for it, so they update even when no real
                        // group arrives.
                        if (Group.EMPTY != group) {
                            chatListAdapter.add(group);
                            // The whole list is re-sorted after each add, which keeps the
                            // GroupComparator order however the groups arrive.
                            chatListAdapter.sort(new Group.GroupComparator());
                        }
                        updateEmptyState();
                        updateMessageRequestTitle();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.d(TAG, "[loadApprovedGroups] error: ", throwable);
                    }
                }));
    }

    /**
     * Starts both loads together: the approved stream and the pending task. Each updates the views
     * on its own as it delivers.
     */
    private void loadListData() {
        Log.d(TAG, "[loadListData] start");
        loadApprovedGroups();
        loadGroupsTask = new LoadGroupsTask();
        loadGroupsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void resetDataAsync() {
        Log.d(TAG, "[resetDataAsync] start");
        // Session callbacks may arrive off the UI thread, so the reset is posted there. With no
        // activity attached the reset is skipped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null adapter means bindViews has not run yet, so there is nothing to clear
                    // and the first onResume does the load.
                    if (chatListAdapter != null) {
                        chatListAdapter.clear();
                        pendingGroupAdapter.clear();
                        loadListData();
                    }
                }
            });
        }
    }

    private void showBlockDialog(final Group group) {
        AppUtils.showAlertDialog(getActivity(), StringIds2.u_message_setting_block_alert_title, StringIds2.u_message_setting_block_alert_description, StringIds2.u_message_setting_block_alert_postive_click, StringIds2.u_message_setting_block_alert_nagtive_click,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the block request starts, so only the
                        // progress dialog is showing during the call.
                        dialog.dismiss();
                        blockUser(group);

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void showLeaveDialog(final Group group) {
        // Only the positive button has a handler. Cancel passes null and just closes the dialog.
        AppUtils.showAlertDialog(getActivity(), StringIds2.u_leave_group_chat, StringIds2.u_you_will_no_longer_receive_message_from_this_group_again,
                StringIds2.u_leave, android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leaveGroup(group);
                    }
                }, null);
    }

    private void showToTopButton() {
        toTopButton.setVisibility(View.VISIBLE);
    }

    private void openChat(final Group group) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), ChatDialogActivity.class);
            // Group is passed as an intent extra, so it must be Parcelable or Serializable for
            // putExtra to compile.
            intent.putExtra("Group", group);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Decides the banner text when the chat connection is down. No network shows the no-network
     * message. A network with chat disabled counts as connected and hides the banner. A network
     * with chat enabled shows the connecting text plus the AppService status.
     */
    private void updateConnectionStatus() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final ChatManager2 chatManager = ChatManager2.getInstance();
        boolean connected = chatManager.isConnected();

        if (!connected) {
            if (ConnectivityUtil.isConnected()) {
                String text = activity.getResources().getString(StringIds2.u_connecting);
                if (!UserSession.getInstance().isChatEnabled()) {
                    // With chat disabled the missing connection is expected, so the banner is
                    // hidden even though the text was set.
                    connected = true;
                } else {
                    text += " (" + AppService.getInstance().getStatusText() + ")";
                }
                noConnectionText.setText(text);
            } else {
                noConnectionText.setText(activity.getResources().getString(StringIds2.u_error_no_network));
            }
        }
        // INVISIBLE rather than GONE keeps the banner's space in the layout when it is hidden.
        noConnectionText.setVisibility(connected ? View.INVISIBLE : View.VISIBLE);
    }

    private void updateEmptyState() {
        if (chatListAdapter.getCount() == 0 && pendingGroupAdapter.getCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            // Any non-empty list shows the more button here, but the updateMessageRequestTitle
            // call that follows hides it again unless the pending base count is above 2.
            messageRequestMoreButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateMessageRequestTitle() {
        if (chatListAdapter.getCount() == 0) {
            conversationTitle.setVisibility(View.GONE);
        } else {
            conversationTitle.setVisibility(View.VISIBLE);
        }
        if (pendingGroupAdapter.getCount() == 0) {
            messageRequestTitle.setVisibility(View.GONE);
            messageRequestMoreButton.setVisibility(View.GONE);
            // The title text is reset without a count even while hidden, so no stale count is left
            // behind.
            messageRequestTitle.setText(getString(StringIds2.u_message_requests_title));
        } else {
            messageRequestTitle.setVisibility(View.VISIBLE);
            // The count comes from getBaseCount, not getCount. With a base count of 3 the title
            // reads the request title plus " (3)" and the more button appears. At 2 the button
            // stays hidden.
            messageRequestTitle.setText(getString(StringIds2.u_message_requests_title) + " (" + pendingGroupAdapter.getBaseCount() + ")");
            if (pendingGroupAdapter.getBaseCount() > 2) {
                messageRequestMoreButton.setVisibility(View.VISIBLE);
            } else {
                messageRequestMoreButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true only when selection mode was on and has now been turned off. It returns false
     * when the adapter is not yet created or not in selection mode.
     */
    public boolean exitSelectionMode() {
        if (chatListAdapter != null && chatListAdapter.isSelectionMode()) {
            setEditMode(false);
            return true;
        }
        return false;
    }

    /**
     * The context argument is not used. Presence and friend sync start only for a logged-in user.
     */
    public void onEnterPage(Context context) {
        Log.d(TAG, "[onEnterPage] start");
        if (UserSession.getInstance().isLoggedIn()) {
            initPresenceHandler();
            initFriendSync();
        }
    }

    /**
     * When more than four rows are above the view, it jumps to row 4 first, so the smooth scroll
     * covers only a short distance. From row 40 it jumps to 4 and glides to 0. After 300 ms
     * setSelection(0) pins the list exactly at the top.
     */
    public void scrollToTop() {
        if (chatListView != null) {
            if (chatListView.getFirstVisiblePosition() > 4) {
                chatListView.setSelection(4);
            }
            chatListView.smoothScrollToPosition(0);
            chatListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatListView.setSelection(0);
                }
            }, 300);
        }
    }

    /**
     * INVISIBLE keeps the layout's space when hidden. Calls before bindViews do nothing.
     */
    public void setCreateGroupVisible(boolean visible) {
        if (createGroupLayout != null) {
            createGroupLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Needs bindViews to have run: the adapter and delete button are used without null checks.
     */
    public void setEditMode(boolean enabled) {
        chatListAdapter.setSelectionMode(enabled);
        deleteButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        // Menu positions include header views, so the header count is subtracted as in the
        // item-click listener.
        position -= chatListView.getHeaderViewsCount();
        final int finalPosition = position;
        Group group = chatListAdapter.getItem(finalPosition);
        // Item ids 0, 1 and 2 match the delete, block and leave entries added in
        // onCreateContextMenu.
        if (item.getItemId() == 0) {
            chatListAdapter.deleteGroup(group);
        } else if (item.getItemId() == 1) {
            showBlockDialog(group);
        } else if (item.getItemId() == 2) {
            showLeaveDialog(group);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Group group = chatListAdapter.getItem(info.position - chatListView.getHeaderViewsCount());
        if (group != null) {
            menu.setHeaderTitle(group.name);
            menu.add(Menu.NONE, 0, 0, getString(StringIds2.u_menu_delete));
            // Owner groups get only Delete. Otherwise a "Dual" group gets Block, and any other
            // type gets Leave.
            if (!group.isOwnerGroup()) {
                if (!group.type.equals("Dual")) {
                    menu.add(Menu.NONE, 2, 0, getString(StringIds2.u_menu_leave));
                } else {
                    menu.add(Menu.NONE, 1, 0, getString(StringIds2.u_menu_block));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the approved-groups stream. It runs in onDestroy, not onDestroyView, so the
        // subscription can outlive a single view.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapters and the hub and session listeners from this view. A recreated view
        // registers new ones in bindViews.
        chatListAdapter.removeChatListListener();
        pendingGroupAdapter.unregisterListener();
        BroadcastHub.getInstance().removeListener(groupEventListener);
        UserSession.getInstance().removeListener(accountChangeListener);
        // The next view gets new empty adapters, so its onResume loads the lists again.
        approvedGroupsLoaded = false;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Undoes the setup that outlives the view: the adapter count listeners, the running load
        // and adapter tasks, the view click listeners, the context menu, the FriendsClient and the
        // ChatManager2 connection listener added in onViewCreated.
        super.onDetach();
        if (chatListAdapter != null) {
            chatListAdapter.setCountListener(null);
        }
        if (pendingGroupAdapter != null) {
            pendingGroupAdapter.setItemCountListener(null);
        }
        if (loadGroupsTask != null) {
            // true lets the running background load be interrupted.
            loadGroupsTask.cancel(true);
        }
        if (chatListAdapter != null) {
            chatListAdapter.cancelTasks();
        }
        if (toTopButton != null) {
            toTopButton.setOnClickListener(null);
        }
        if (deleteButton != null) {
            deleteButton.setOnClickListener(null);
        }
        if (createGroupLayout != null) {
            createGroupLayout.setOnClickListener(null);
        }
        if (messageRequestMoreButton != null) {
            messageRequestMoreButton.setOnClickListener(null);
        }
        if (chatListView != null) {
            chatListView.setOnScrollListener(null);
            chatListView.setOnItemClickListener(null);
            chatListView.setOnItemLongClickListener(null);
            unregisterForContextMenu(chatListView);
        }
        if (friendManager != null) {
            friendManager.close();
        }
        ChatManager2.getInstance().removeListener(connectionListener);
        UserSession.getInstance().removeListener(accountChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "[onResume] start");
        // The banner is refreshed on every resume, because connection changes that arrive while no
        // activity is attached are not applied.
        updateConnectionStatus();
        // The list loads here once for each view. Other reloads come from resetDataAsync on login
        // or logout.
        if (!approvedGroupsLoaded) {
            loadListData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The FriendsClient must exist before bindViews, which passes it to the pending adapter.
        friendManager = new FriendsClient(getActivity());
        bindViews(view);
        // Registered after bindViews, so noConnectionText exists before any connection callback
        // can update it.
        ChatManager2.getInstance().addListener(connectionListener);
    }

    /**
     * Removes the group locally only after the server confirms the block. On error only the dialog
     * closes, and the group stays in the list.
     */
    private class BlockUserCallback implements ApiRequest.ResultCallback, ApiRequest.ErrorCallback {
        ProgressDialog progressDialog;
        Group group;

        public BlockUserCallback(ProgressDialog dlg, Group group) {
            progressDialog = dlg;
            this.group = group;
        }

        @Override
        public void onError(String error) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onComplete(Object response) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Removes the group from the adapter even if the fragment is no longer attached. Only
            // the toast depends on isAdded.
            chatListAdapter.deleteGroup(group);
            // Fragment.getString throws IllegalStateException when the fragment is not attached,
            // hence the isAdded check.
            if (isAdded()) {
                AppUtils.showToast(getActivity(), getString(StringIds2.u_toast_block_user));
            }
        }
    }

    /**
     * Removes groups from ChatListHandler on a background thread, then from the adapter on the UI
     * thread.
     */
    private class DeleteGroupsTask extends AsyncTask<Group, Void, Group[]> {
        protected Group[] deleteGroups(Group[] params) {
            for (Group group : params) {
                ChatListHandler.removeGroup(group);
            }
            // Returns the same array, so onPostExecute knows which groups to remove from the
            // adapter.
            return params;
        }

        @Override
        protected void onPostExecute(Group[] params) {
            for (Group group : params) {
                chatListAdapter.remove(group);
            }
        }

        @Override
        protected Group[] doInBackground(Group[] params) {
            return deleteGroups(params);
        }
    }

    private class LeaveGroupCallback implements ApiRequest.ResultCallback, ApiRequest.ErrorCallback {
        private ProgressDialog progressDialog;
        private Group group;

        public LeaveGroupCallback(ProgressDialog progressDialog, Group group) {
            this.progressDialog = progressDialog;
            this.group = group;
        }

        @Override
        public void onError(String error) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        /**
         * On success the group is removed both from storage and from the list through
         * DeleteGroupsTask. On error nothing changes except the dialog.
         */
        @Override
        public void onComplete(Object response) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            DeleteGroupsTask task = new DeleteGroupsTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, group);
        }
    }

    /**
     * Loads only the pending groups. Approved groups come from the Rx stream in
     * loadApprovedGroups.
     */
    private class LoadGroupsTask extends AsyncTask<Void, Void, Map<String, List<Group>>> {
        @Override
        protected Map<String, List<Group>> doInBackground(Void... params) {
            Map<String, List<Group>> groupListMap = new HashMap<>();
            // A logged-out user gets an empty map, so onPostExecute finds no pendingGroups entry
            // and only refreshes the views.
            if (UserSession.getInstance().isLoggedIn()) {
                groupListMap.put("pendingGroups", ChatListHandler.getPendingGroups());
            }
            return groupListMap;
        }

        @Override
        protected void onPostExecute(Map<String, List<Group>> groupMap) {
            // Skips the update when the fragment has lost its activity or is leaving, because the
            // views and adapters may no longer be shown.
            if (getActivity() == null || isDetached() || isRemoving()) {
                return;
            }

            List<Group> pendingGroups = groupMap.get("pendingGroups");
            if (pendingGroups != null) {
                pendingGroupAdapter.addAll(pendingGroups);
            }
            updateEmptyState();
            updateMessageRequestTitle();
            // Also marks the load done after the pending list arrives, so a later onResume on this
            // view does not reload.
            approvedGroupsLoaded = true;
        }
    }

    /**
     * Singleton holding lists by key; take() hands a list over once and removes it.
     */
    public static class KeyedListCache<T> {
        /**
         * Raw HashMap, typed by the declaration. Entries stay until take removes them or put
         * overwrites the same key.
         */
        private Map<String, List<T>> entries = new HashMap();

        /**
         * The holder class is loaded on the first getInstance call, and the JVM's class
         * initialisation creates the single instance once.
         */
        private static class InstanceHolder {
            private static final KeyedListCache INSTANCE = new KeyedListCache();
        }

        private KeyedListCache() {
        }

        /**
         * Returns the raw type, so callers can store lists of any element type.
         */
        public static KeyedListCache getInstance() {
            return InstanceHolder.INSTANCE;
        }

        /**
         * Returns null when no list is stored under the key. A second take of the same key also
         * returns null.
         */
        public List<T> take(String key) {
            List<T> list = entries.get(key);
            entries.remove(key);
            return list;
        }

        public void put(String key, List<T> list) {
            entries.put(key, list);
        }
    }
}
