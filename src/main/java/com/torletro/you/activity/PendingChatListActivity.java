/*
 * Shows the message-request groups handed over by the chat list, lets the user open one as a chat
 * or decline them all, and closes once none remain. onCreate makes the FriendsClient, then builds
 * the views and adapter, fills the adapter from the shared keyed cache and sets the title, in that
 * order. Decline-all runs from the more button through a confirmation dialog into a
 * GroupBatchOperation over the adapter's current groups. Its callback drops groups whose status is
 * no longer "PENDING", and the adapter's count callback refreshes the title and ends the screen at
 * zero.
 */
package com.torletro.you.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torletro.you.ViewIds;
import com.torletro.you.LayoutRes;
import com.torletro.you.StringIds2;
import com.torletro.you.chatlist.PendingChatListAdapter;
import com.torletro.you.database.Group;
import com.torletro.you.chatlist2.ChatListFragment;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.friends.GroupBatchOperation;
import com.torletro.you.widgetpool.dialog.MessageDeclineDialog;

import java.util.ArrayList;
import java.util.List;

public class PendingChatListActivity extends Activity {

    private View backButton;
    private View moreButton;

    private TextView titleView;
    private ListView pendingListView;

    private FriendsClient friendManager;
    private PendingChatListAdapter adapter;

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener moreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The DECLINE_ALL dialog only forwards its confirmation to groupActionListener;
            // nothing is declined until that fires.
            MessageDeclineDialog dialog = new MessageDeclineDialog(PendingChatListActivity.this, MessageDeclineDialog.Type.DECLINE_ALL);
            dialog.setDeclineAllListener(groupActionListener);
            dialog.show();
        }
    };

    private View.OnClickListener groupActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The group list is read from the adapter at confirmation time, so it covers exactly
            // what is on screen then, and the operation shares this activity's FriendsClient.
            GroupBatchOperation batchOperation = new GroupBatchOperation(PendingChatListActivity.this, friendManager, adapter.getGroups());
            batchOperation.setListener(pendingGroupListener);
            batchOperation.declineMessageRequests();
        }
    };

    private PendingChatListAdapter.ItemCountListener adapterCountListener = new PendingChatListAdapter.ItemCountListener() {
        @Override
        public void onCountChanged(int count) {
            updateTitle();
            // Reaching zero, for example after the last group is removed, finishes the activity
            // because an empty request list has nothing left to show.
            if (count <= 0) {
                finish();
            }
        }
    };

    /**
     * Make sure the pending groups we take from ChatListFragment is in the correct status
     */
    private GroupBatchOperation.Listener pendingGroupListener = new GroupBatchOperation.Listener() {
        @Override
        public void onGroupsUpdated(List<Group> groups) {
            for (Group g : groups) {
                // Comparing from the constant side means a group with a null status also counts as
                // non-pending and is removed.
                if (!"PENDING".equals(g.status)) {
                    adapter.remove(g);
                }
            }
        }

        @Override
        public void onGroupUpdated(Group group) {

        }

        @Override
        public void onError() {

        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Group g = adapter.getItem(position);
            // A null item at the tapped position is ignored rather than opened.
            if(g != null) {
                openChat(g);
            }
        }
    };

    private void loadPendingGroups() {
        // Loads the group list that ChatListFragment handed over under the "PendingGroupList" key.
        // It is taken in onCreate; a recreated screen has put back the list it saved there.
        List<Group> groups = ChatListFragment.KeyedListCache.getInstance().take("PendingGroupList");
        adapter.addAll(groups);
    }

    private void initViews() {
        backButton = findViewById(ViewIds.back);
        backButton.setOnClickListener(backListener);

        moreButton = findViewById(ViewIds.more);
        moreButton.setOnClickListener(moreListener);

        pendingListView = (ListView) findViewById(ViewIds.pendingGroupListView);
        pendingListView.setOnItemClickListener(itemClickListener);
        // The adapter starts empty and is filled afterwards by loadPendingGroups, which is why
        // initViews must run first.
        adapter = new PendingChatListAdapter(this, LayoutRes.u_view_item_pending_chat_list, new ArrayList<Group>(), false);
        // friendManager must already exist here, so onCreate creates it before calling initViews.
        adapter.setFriendManager(friendManager);
        adapter.setItemCountListener(adapterCountListener);

        pendingListView.setAdapter(adapter);

        titleView = (TextView) findViewById(ViewIds.title);
    }

    private void openChat(Group group) {
        Intent i = new Intent(this, ChatDialogActivity.class);
        i.putExtra("Group", group);
        startActivity(i);
    }

    private void updateTitle(){
        // With 3 groups in the adapter the title reads "3 " followed by the requests title string.
        titleView.setText( adapter.getCount() + " " + getString(StringIds2.u_message_requests_title) );

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.u_activity_pending_chat_list);

        friendManager = new FriendsClient(this);
        if (savedInstanceState != null) {
            // The saved list goes back into the cache under the same key before loadPendingGroups
            // reads it.
            ChatListFragment.KeyedListCache.getInstance().put("PendingGroupList", savedInstanceState.getParcelableArrayList("PendingGroupList"));
        }

        initViews();
        loadPendingGroups();
        updateTitle();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter's groups are copied into a new ArrayList because the Bundle only accepts
        // ArrayList values.
        outState.putParcelableArrayList("PendingGroupList", new ArrayList<Group>(adapter.getGroups()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        backButton.setOnClickListener(null);
        // The adapter's listener and the FriendsClient are released here, matching their setup in
        // onCreate.
        adapter.unregisterListener();
        friendManager.close();
    }
}
