/*
 * Builds a picker list of people and groups for selection. Once the view exists, a background task
 * reads chat groups and friends from the local repositories, fetches any friends missing locally
 * through the client, and builds a SearchPeopleAdapterConfig. Back on the main thread it creates
 * the adapter, wires the click handlers, tells the host through CompleteListener, then pages
 * followings from SocialApi and swaps them into the adapter. Selection state lives in the adapter;
 * the host reads it through the getters and hears about changes through the listener setters.
 * Methods that use adapter without a null check (applyDefaultFilter, applyFullFilter,
 * setItemSelected, removeSelectedItems) need the list to be built first, and the view methods need
 * onViewCreated to have run.
 */
package com.torletro.you.contactpicker;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.torletro.you.ChatListHandler;
import com.torletro.you.FriendRepository;
import com.torletro.you.LayoutRes;
import com.torletro.you.StringIds2;
import com.torletro.you.ViewIds;
import com.torletro.you.adapter.searchpeople.SearchPeopleAdapter;
import com.torletro.you.adapter.searchpeople.SearchPeopleAdapterConfig;
import com.torletro.you.adapter.searchpeople.SearchPeopleData;
import com.torletro.you.adapter.searchpeople.SubSearchPeopleAdapter;
import com.torletro.you.database.Group;
import com.torletro.you.friends.ApiRequest;
import com.torletro.you.friends.Friend;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.friends.SocialApi;
import com.torletro.you.utility.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPeopleFragment extends Fragment {
    private static final String TAG = SearchPeopleFragment.class.getSimpleName();

    /**
     * Static, so shared by every instance of this fragment. The shown code only ever sets it to
     * true, after the last page of followings has been applied, and while it is true neither
     * onPostExecute nor updateFollowingList requests followings again.
     */
    public static boolean followingLoaded = false;

    /**
     * Created in onAttach, closed and nulled in onDetach; InitListDataTask copies it when the task
     * is constructed.
     */
    private FriendsClient friendsClient;
    private InitListDataTask initTask;

    private ListView listView;
    private View loadingView;

    private SearchPeopleAdapter adapter;
    private ApiRequest followingTask;
    private ItemSelectListener itemSelectListener;
    private SearchPeopleAdapter.SearchPeopleAdapterListener selectionListener;
    private CompleteListener completeListener;
    private AdapterView.OnItemLongClickListener longClickListener;
    private boolean multiSelectEnabled;
    private boolean mutexUserGroupEnabled;
    private boolean hideBlockedUsers;
    private int selectionLimit;
    private boolean groupListDisabled;
    private boolean contactListDisabled;
    /**
     * Entries are removed from every list that is loaded and are also handed to the config as
     * others. onCreate appends to it from the arguments.
     */
    private ArrayList<SearchPeopleData> excludeList = new ArrayList<>();

    public interface ItemSelectListener {
        void onItemSelected(SearchPeopleData target, boolean isSelected);
    }

    public interface CompleteListener {
        void onComplete();
    }

    /**
     * Passes long clicks on to the host's listener; with no listener set, dispatchLongClick
     * returns true, so the click is still consumed.
     */
    private AdapterView.OnItemLongClickListener itemLongClickHandler = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return dispatchLongClick(parent, view, position, id);
        }
    };
    private AdapterView.OnItemClickListener itemClickHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Rows the adapter reports as selectable toggle in place; any other row goes through
            // the item-based path in selectItem.
            if (adapter.isSelectableAt(position)) {
                toggleAt(position);
            } else {
                selectItem(position);
            }
        }

        private void toggleAt(int position) {
            // The second argument is false for a group header row and true for any other row.
            adapter.setSelectedAt(position, !adapter.isGroupHeader(position));
        }

        private void selectItem(int position) {
            final SearchPeopleData targetItem = adapter.getItem(position);
            // In single-select mode the previous selection is cleared before this tap is applied.
            if (!multiSelectEnabled) {
                adapter.reset();
            }
            if (targetItem != null) {
                // A tap flips the state: an item the adapter already holds is deselected, and any
                // other item is selected.
                final boolean isSelected = !adapter.containsItem(targetItem);
                // A false result is treated as hitting the selection limit. The host listener is
                // not told, and a warning formatted with selectionLimit is shown only while the
                // fragment still has an activity.
                if (adapter.setItemSelected(targetItem, isSelected)) {
                    notifyItemSelected(targetItem, isSelected);
                } else {
                    Activity parent = getActivity();
                    if (parent != null) {
                        AppUtils.showMessage(parent, parent.getResources().getString(StringIds2.u_warning_selection_num_limit_description, selectionLimit));
                    }
                }
            }
        }
    };

    /**
     * The adapter reports its own loading phases here; the spinner is toggled and each phase is
     * forwarded to the host's selectionListener.
     */
    private SearchPeopleAdapter.SearchPeopleAdapterListener adapterListener = new SearchPeopleAdapter.SearchPeopleAdapterListener() {
        @Override
        public void onStart() {
            showLoading();
            notifyLoadingStarted();
        }

        @Override
        public void onFinish() {
            hideLoading();
            notifyLoadingFinished();
        }
    };

    private void startInitTask() {
        // The reference is kept so that onDetach can cancel the task. The thread pool executor
        // lets it run alongside other AsyncTasks instead of queueing behind them on the serial
        // default.
        initTask = new InitListDataTask();
        initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(ViewIds.ChatAddMemberListView);
        loadingView = view.findViewById(ViewIds.loading);
    }

    private void notifyLoadingFinished() {
        if (selectionListener != null) {
            selectionListener.onFinish();
        }
    }

    private void notifyLoadingStarted() {
        if (selectionListener != null) {
            selectionListener.onStart();
        }
    }

    private void notifyComplete() {
        if (completeListener != null) {
            completeListener.onComplete();
        }
    }

    /**
     * Returning true marks the long click as consumed, so no normal click follows it.
     */
    private boolean dispatchLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (longClickListener != null) {
            return longClickListener.onItemLongClick(parent, view, position, id);
        }
        return true;
    }

    private void loadFollowings(FriendsClient client, int page, FollowingListCallback callback) {
        // The same callback object serves as both the result and the error handler. Each page
        // replaces followingTask, so onDetach cancels only the most recent page request.
        followingTask = SocialApi.listFollowings(client, AsyncTask.THREAD_POOL_EXECUTOR, page, callback, callback);
        followingTask.start();
    }

    /**
     * doInBackground reads the fragment's option fields and excludeList on a worker thread and
     * builds the config; onPostExecute applies it on the main thread.
     */
    private class InitListDataTask extends AsyncTask<Void, Void, SearchPeopleAdapterConfig> {
        /**
         * Captured when startInitTask constructs the task, which is after onAttach has created the
         * client.
         */
        private final FriendsClient client = friendsClient;

        /**
         * Fills two lists: contacts, holding every friend behind a recent chat group sorted by
         * display name, and recent, holding friends of at most the first three groups in group
         * order.
         */
        private void loadRecentChats(SearchPeopleAdapterConfig.Builder configBuilder) {
            List<SearchPeopleData> data = new ArrayList<>();

            Log.d(TAG, "[InitListDataTask] doInBackground new message start");

            List<Group> groups = FriendRepository.getGroupDao().getUserChatGroups();
            // The current group is dropped before sorting, so it never contributes an id.
            removeCurrentGroup(groups);
            // Sort groups.
            Collections.sort(groups, new Group.GroupComparator());
            // Get friends in groups.
            List<Long> ids = extractGroupIds(groups);
            // The ids are the numeric local parts of the group jids. The local lookup can return
            // fewer friends than ids, and in that case the missing ids are fetched through the
            // client and appended.
            List<Friend> friends = FriendRepository.getFriendDao().getFriendsByIds(ids);
            if (ids.size() != friends.size()) {
                List<Long> missingIds = findMissingIds(ids, friends);
                friends.addAll(client.fetchFriendsByIds(missingIds));
            }
            // Blocked friends are filtered after the remote fetch, so fetched friends are filtered
            // too.
            if (hideBlockedUsers) {
                removeBlockedFriends(friends);
            }
            // Sort friends.
            Collections.sort(friends, new Friend.DisplayNameComparator());
            data.addAll(SearchPeopleData.fromFriends(friends));
            // Exclude unwanted data.
            data.removeAll(excludeList);
            configBuilder.withContacts(data);

            // This must come after the contacts list is built, because fillTopFriends clears the
            // friends list it is given.
            List<SearchPeopleData> topData = new ArrayList<>();
            // Fill top friends of the recent chats.
            fillTopFriends(topData, friends, ids);
            // Exclude unwanted data.
            topData.removeAll(excludeList);
            configBuilder.withRecent(topData);
        }

        /**
         * Returns, in the original order, the ids with no friend whose userId equals them. For
         * example, ids [5, 7, 9] with local friends {7} give [5, 9]. The nested loop compares each
         * id against every friend.
         */
        private List<Long> findMissingIds(List<Long> all, List<Friend> registered) {
            List<Long> needed = new ArrayList<>();
            for (Long possibleId : all) {
                boolean registeredUser = false;
                for (Friend friend : registered) {
                    if (possibleId.equals(friend.userId)) {
                        registeredUser = true;
                        break;
                    }
                }
                if (!registeredUser) {
                    needed.add(possibleId);
                }
            }
            return needed;
        }

        /**
         * All local friends, sorted by display name. They act as the initial following list until
         * FollowingListCallback replaces it with the network result.
         */
        private List<SearchPeopleData> loadFriends() {
            List<SearchPeopleData> data = new ArrayList<>();

            List<Friend> friends = FriendRepository.getFriendDao().getAllFriends();
            Collections.sort(friends, new Friend.DisplayNameComparator());
            data.addAll(SearchPeopleData.fromFriends(friends));
            // Exclude unwanted data.
            data.removeAll(excludeList);

            return data;
        }

        private List<SearchPeopleData> loadShareGroups() {
            List<SearchPeopleData> data = new ArrayList<>();

            Log.d(TAG, "[InitListDataTask] doInBackground share to start");

            List<Group> groups = FriendRepository.getGroupDao().getShareGroups();
            // Groups are prepared through ChatListHandler before being sorted with the share
            // comparator.
            ChatListHandler.prepareGroupList(groups);
            Collections.sort(groups, new Group.GroupShareComparator());
            data.addAll(SearchPeopleData.fromGroups(groups));
            // Exclude unwanted data.
            data.removeAll(excludeList);

            return data;
        }

        /**
         * Keeps the sorted group order. Smack's parseName returns the part of the jid before the
         * @, so "12345@server" gives 12345. A group whose name part is not a number, such as
         * "room-a@server", contributes no id.
         */
        private List<Long> extractGroupIds(List<Group> groups) {
            List<Long> ids = new ArrayList<>();
            for (Group group : groups) {
                String groupName = org.jivesoftware.smack.util.StringUtils.parseName(group.jid);
                try {
                    long id = Long.parseLong(groupName);
                    ids.add(id);
                } catch (NumberFormatException e) {
                    // skip this group.
                }
            }
            return ids;
        }

        /**
         * Blocked entries are collected first and removed afterwards, because removing from the
         * list while iterating it with for-each would throw ConcurrentModificationException.
         */
        private void removeBlockedFriends(List<Friend> friends) {
            List<Friend> blockedFriends = new ArrayList<>();
            for (Friend friend : friends) {
                if (friend.isBlocked) {
                    blockedFriends.add(friend);
                }
            }
            friends.removeAll(blockedFriends);
        }

        /**
         * The loop checks every group, so if more than one reports isCurrentGroup, only the last
         * match is removed.
         */
        private void removeCurrentGroup(List<Group> groups) {
            int currentGroupIndex = -1;
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).isCurrentGroup()) {
                    currentGroupIndex = i;
                }
            }
            if (currentGroupIndex != -1) {
                groups.remove(currentGroupIndex);
            }
        }

        /**
         * Looks up the first three group ids in a userId map; a later friend with the same userId
         * overwrites an earlier one. An id with no friend is skipped without taking the fourth, so
         * ids [4, 8, 15, 16] with friend 8 blocked give a recent list of [4, 15]. The caller's
         * friends list is cleared as a side effect.
         */
        private void fillTopFriends(List<SearchPeopleData> outTopFriends, List<Friend> friends, List<Long> groupIds) {
            Map<Long, Friend> mapFriend = new HashMap<>();
            for (Friend friend : friends) {
                mapFriend.put(friend.userId, friend);
            }
            friends.clear();
            for (int i = 0; i < groupIds.size() && i < 3; i++) {
                Friend possibleFriend = mapFriend.get(groupIds.get(i));
                if (possibleFriend != null) {
                    outTopFriends.add(SearchPeopleData.fromFriend(possibleFriend));
                }
            }
        }

        @Override
        protected SearchPeopleAdapterConfig doInBackground(Void... params) {
            SearchPeopleAdapterConfig.Builder configBuilder = new SearchPeopleAdapterConfig.Builder();
            configBuilder.withSession(client);

            if (!contactListDisabled) {
                loadRecentChats(configBuilder);
            }

            configBuilder.withFollowing(loadFriends());

            if (!groupListDisabled) {
                configBuilder.withGroups(loadShareGroups());
            }

            configBuilder.withCheckable(mutexUserGroupEnabled);
            configBuilder.withMaxSelection(selectionLimit);
            configBuilder.withOthers(excludeList);

            return configBuilder.build();
        }

        @Override
        protected void onPostExecute(SearchPeopleAdapterConfig config) {
            Log.d(TAG, "[InitListDataTask] onPostExecute start");
            // isAdded stops a task that finished after detach from touching the views. The
            // listeners are set before setAdapter, and notifyComplete runs only once the adapter
            // exists, so the host can already query selections.
            if (isAdded()) {
                adapter = new SearchPeopleAdapter(getActivity(), LayoutRes.u_view_item_firend_group_create, config);
                adapter.setListener(adapterListener);
                listView.setOnItemClickListener(itemClickHandler);
                listView.setOnItemLongClickListener(itemLongClickHandler);
                listView.setAdapter(adapter);
                notifyComplete();

                if (!followingLoaded) {
                    // Passes the fragment's current client field rather than the copy this task
                    // captured.
                    updateFollowingList(friendsClient);
                }
            }
            Log.d(TAG, "[InitListDataTask] onPostExecute end");
        }
    }

    /**
     * One instance carries a whole paging chain: it gathers every page into followingFriends and
     * bumps page for each further request.
     */
    private class FollowingListCallback implements ApiRequest.ResultCallback<List<Friend>>, ApiRequest.ErrorCallback {
        private int page = 1;
        private FriendsClient client;
        private List<Friend> followingFriends = new ArrayList<>();

        public FollowingListCallback(FriendsClient client, int page) {
            this.client = client;
            this.page = page;
        }

        /**
         * The database updates run on a worker thread and nothing waits for them.
         */
        private void markAllFollowing(final List<Friend> friends) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    for (Friend friend : friends) {
                        markFollowing(friend);
                    }
                    return null;
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void markFollowing(Friend friend) {
            friend.isFollowing = true;
            List<String> updateFields = new ArrayList<>();
            // Only the IsFollowing column is written for each friend.
            updateFields.add("IsFollowing");
            FriendRepository.getFriendDao().updateFriend(friend, updateFields);
        }

        @Override
        public void onError(String message) {
            Log.d(TAG, "[ListFollowingsCallback] onError");
        }

        @Override
        public void onComplete(List<Friend> followings) {
            // A null page ends the chain without applying anything and without setting
            // followingLoaded.
            if (followings != null) {
                followingFriends.addAll(followings);
                // A full page means more followings may follow.
                if (followings.size() == 20) {
                    // With 20 per page, 45 followings take pages of 20, 20 and 5, and the third
                    // ends the chain. Exactly 40 followings need a third request that returns 0
                    // items before the chain finishes.
                    loadFollowings(client, ++page, this);
                } else {
                    Collections.sort(followingFriends, new Friend.DisplayNameComparator());
                    // Replaces the following section with the full sorted set from all pages,
                    // swapping out the local list loaded by loadFriends.
                    adapter.setSubAdapterData(SubSearchPeopleAdapter.Type.FOLLOWING, SearchPeopleData.fromFriends(followingFriends));

                    markAllFollowing(followingFriends);

                    // Set after the updates are scheduled, not after they finish.
                    followingLoaded = true;
                }
            }
        }
    }

    /**
     * Deletes the chosen chats' groups on a worker thread, then removes the rows from the adapter
     * and announces each removed group on the main thread.
     */
    private class RemoveSelectedTask extends AsyncTask<SearchPeopleData, Void, List<SearchPeopleData>> {

        private List<Group> groups = new ArrayList<>();

        @Override
        protected List<SearchPeopleData> doInBackground(SearchPeopleData... targets) {
            // The copy is needed because the list from Arrays.asList has a fixed size, and the
            // group rows added below would throw.
            List<SearchPeopleData> allTargets = new ArrayList<>(Arrays.asList(targets));
            for (SearchPeopleData target : targets) {
                Group single = null;
                if (SearchPeopleData.Type.USER.equals(target.type)) {
                    Friend item = (Friend)target.data;
                    // A user row also takes away that user's one-to-one group found by jid, so
                    // both the user row and the group row are removed from the list.
                    single = FriendRepository.getGroupDao().findGroupByJid(item.jid);
                    // Also remove the corresponding group.
                    if (single != null) {
                        allTargets.add(SearchPeopleData.fromGroup(single));
                    }
                } else if (SearchPeopleData.Type.GROUP.equals(target.type)) {
                    single = (Group)target.data;
                }
                if (single != null) {
                    groups.add(single);
                    ChatListHandler.removeGroup(single);
                }
            }
            return allTargets;
        }

        @Override
        protected void onPostExecute(List<SearchPeopleData> removed) {
            // This runs after the groups have been deleted, so the rows leave the list only once
            // the removal has happened.
            for (SearchPeopleData item : removed) {
                adapter.remove(item);
            }
            for (Group group : groups) {
                ChatListHandler.onGroupRemoved(group.groupId);
            }
        }
    }

    /**
     * Requires a built adapter. An empty selection starts no task.
     */
    public void removeSelectedItems() {
        List<SearchPeopleData> items = adapter.getSelectedItems();
        if (!items.isEmpty()) {
            new RemoveSelectedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, items.toArray(new SearchPeopleData[items.size()]));
        }
    }

    public void setFilter(String filter) {
        Log.d(TAG, "[onViewCreated] filter=" + filter);
        if (adapter != null) {
            adapter.filterBy(filter);
        }
    }

    /**
     * Before the list is built, this returns a new empty list instead of failing.
     */
    public ArrayList<Long> getSelectedIds() {
        return adapter != null ? adapter.getSelectedIds() : new ArrayList<Long>();
    }

    public ArrayList<SearchPeopleData> getSelectedItems() {
        return adapter != null ? adapter.getSelectedItems() : new ArrayList<SearchPeopleData>();
    }

    public void hideListView() {
        listView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * A list that is not built yet counts as empty.
     */
    public boolean isListEmpty() {
        return adapter == null || adapter.getCount() == 0;
    }

    public boolean isListVisible() {
        return listView.getVisibility() == View.VISIBLE;
    }

    public void notifyItemSelected(SearchPeopleData target, boolean isSelected) {
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelected(target, isSelected);
        }
    }

    /**
     * Shows the three people sections and restores the configured checkable mode and selection
     * limit. Both filter methods also reset the selection and refresh the list.
     */
    public void applyDefaultFilter() {
        List<SubSearchPeopleAdapter.Type> shownFilter = new ArrayList<>();
        shownFilter.add(SubSearchPeopleAdapter.Type.RECENT_CONTACTS);
        shownFilter.add(SubSearchPeopleAdapter.Type.FOLLOWING);
        shownFilter.add(SubSearchPeopleAdapter.Type.ALL_CONTACTS);
        adapter.setTypesSelected(shownFilter, false);
        adapter.setCheckable(mutexUserGroupEnabled);
        adapter.setMaxSelection(selectionLimit);
        adapter.reset();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the same three sections with true instead of false, turns checkable mode off and sets
     * the maximum selection to 0.
     */
    public void applyFullFilter() {
        List<SubSearchPeopleAdapter.Type> shownFilter = new ArrayList<>();
        shownFilter.add(SubSearchPeopleAdapter.Type.RECENT_CONTACTS);
        shownFilter.add(SubSearchPeopleAdapter.Type.FOLLOWING);
        shownFilter.add(SubSearchPeopleAdapter.Type.ALL_CONTACTS);
        adapter.setTypesSelected(shownFilter, true);
        adapter.setCheckable(false);
        adapter.setMaxSelection(0);
        adapter.reset();
        adapter.notifyDataSetChanged();
    }

    public void setItemSelected(SearchPeopleData target, boolean isSelected) {
        adapter.setItemSelected(target, isSelected);
    }

    public void restoreSelection(HashMap<SearchPeopleData, Boolean> selected) {
        if (adapter != null) {
            adapter.restoreSelection(selected);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A new client is created on each attach, matching the close in onDetach.
        friendsClient = new FriendsClient(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate. A missing selectionNumLimit gives 0, and a
        // missing boolean key gives false.
        Bundle args = getArguments();
        if (args != null) {
            multiSelectEnabled = args.getBoolean("enableMultiSelect");
            mutexUserGroupEnabled = args.getBoolean("enableMutexUserGroup");
            hideBlockedUsers = args.getBoolean("hideBlockedUser");
            selectionLimit = args.getInt("selectionNumLimit", 0);
            groupListDisabled = args.getBoolean("disableGroupList");
            contactListDisabled = args.getBoolean("disableContactList");

            // This local variable shadows the field. Its entries are appended to this.excludeList
            // rather than replacing it.
            ArrayList<SearchPeopleData> excludeList = args.getParcelableArrayList("ExcludeList");
            if (excludeList != null) {
                excludeList = args.getParcelableArrayList("ExcludeList");
                if (excludeList != null) {
                    this.excludeList.addAll(excludeList);
                }
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutRes.u_fragment_search_people, container, false);
    }

    @Override
    public void onDetach() {
        // Closing the client and cancelling both tasks on detach stops late results. After
        // cancel(true), AsyncTask skips onPostExecute for the init task.
        super.onDetach();
        if (friendsClient != null) {
            friendsClient.close();
            friendsClient = null;
        }
        if (initTask != null) {
            initTask.cancel(true);
            initTask = null;
        }
        if (followingTask != null) {
            followingTask.cancel();
            followingTask = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "[onViewCreated] start");
        // The views must be bound before the task starts, because its onPostExecute uses listView.
        bindViews(view);
        startInitTask();
    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public void setSelectionListener(SearchPeopleAdapter.SearchPeopleAdapterListener listener) {
        this.selectionListener = listener;
    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setLongClickListener(AdapterView.OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void showListView() {
        listView.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing once followings have loaded; otherwise it starts a new paging chain at page 1
     * with a fresh callback.
     */
    public void updateFollowingList(FriendsClient friendsClient) {
        if (followingLoaded) return;
        Log.d(TAG, "[updateFollowingList] start");
        loadFollowings(friendsClient, 1, new FollowingListCallback(friendsClient, 1));
    }
}
