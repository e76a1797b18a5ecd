/*
 * Pulls the user's group list and blocked-user list from the social API page by page and mirrors
 * them into the local database. sync() starts each listing only while its static done flag is
 * false, and each page's callback either requests the next page, when the page holds 20 items, or
 * sets that flag. Each group page goes to a member-check task that compares stored member counts
 * with the server's counts. For groups that differ, it fetches every member page and adds or
 * removes member rows to match. API requests share one single-thread executor, and reset() clears
 * the flags so the next sync() fetches again.
 */
package com.torletro.you.chatlist2;

import android.os.AsyncTask;
import android.util.Log;

import com.torletro.you.FriendRepository;
import com.torletro.you.database.Group;
import com.torletro.you.friends.ApiRequest;
import com.torletro.you.friends.Friend;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.friends.SocialApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncDataHelper {
    private static final String tag = "b";
    /**
     * Every thread made by both executors below is placed in this one group.
     */
    private static ThreadGroup threadGroup = new ThreadGroup("SyncDataHelper");
    /**
     * Runs one API request at a time; its unbounded queue makes later requests wait in submission
     * order.
     */
    private static ThreadPoolExecutor networkExecutor;
    /**
     * Serialises group member checks and member-table writes so they never overlap one another.
     */
    private static ThreadPoolExecutor singleExecutor;
    private FriendsClient connection;
    private ApiRequest groupListTask;
    private ApiRequest blockListTask;
    /**
     * Static, so shared by every instance; set only when the last group page arrives and cleared
     * only by reset().
     */
    public static boolean groupListDone = false;
    public static boolean blockListDone = false;

    public SyncDataHelper(FriendsClient conn){
        connection = conn;
    }

    static {
        // One core thread, one maximum and an unbounded queue keep exactly one worker; the factory
        // numbers thread names from 1.
        networkExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);
            public Thread newThread(Runnable runnable) {
                return new Thread(threadGroup, runnable, "Network AsyncTask #" + counter.getAndIncrement());
            }
        });
        singleExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);
            public Thread newThread(Runnable runnable) {
                return new Thread(threadGroup, runnable, "Single AsyncTask #" + counter.getAndIncrement());
            }
        });
    }

    /**
     * AsyncTask takes varargs, so the list becomes an array; running on singleExecutor makes
     * checks for successive pages run one after another.
     */
    private void startMemberCheck(List<Group> groups){
        new GroupMemberSyncTask().executeOnExecutor(singleExecutor, groups.toArray(new Group[groups.size()]));
    }

    static String getTag(){
        return tag;
    }
    /**
     * After this, the next sync() restarts both listings from page 1.
     */
    public static void reset(){
        blockListDone = false;
        groupListDone = false;
    }

    private void updateBlockList(FriendsClient connection) {
        Log.d(tag,"[updateBlockList] start");
        requestBlockList(connection, 1);
    }

    /**
     * Paging is a chain rather than a loop: each page gets its own callback holding its page
     * number, and that callback issues the next request.
     */
    private void requestBlockList(FriendsClient connection,int page){
        ListBlockUserCallback callback = new ListBlockUserCallback(connection, page);
        blockListTask = SocialApi.listBlockedUsers(connection, networkExecutor, page,
                callback, callback);
        blockListTask.start();
    }

    private class ListBlockUserCallback implements ApiRequest.ResultCallback<List<Friend>>, ApiRequest.ErrorCallback {
        private FriendsClient connection;
        private int page = 1;
        public ListBlockUserCallback(FriendsClient conn, int page){
            connection = conn;
            this.page = page;
        }

        /**
         * The database updates run on the shared AsyncTask pool, off the thread that delivered the
         * result.
         */
        private void markBlocked(List<Friend> friends) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    for (Friend friend: friends) {
                        markFriendBlocked(friend);
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Only the IsBlocked column is named for update, so other fields the server sent are not
         * written.
         */
        private void markFriendBlocked(Friend f) {
            f.isBlocked = true;
            List<String> updateColumns = new ArrayList<>();
            updateColumns.add("IsBlocked");
            FriendRepository.getFriendDao().updateFriend(f, updateColumns);
        }
        @Override
        public void onError(String errorMsg) {
            Log.d(tag,"[ListBlockUserCallback] onError");

        }
        @Override
        public void onComplete(List<Friend> serverList) {
            Log.d(tag,"[ListBlockUserCallback] onComplete");
            if(serverList != null){
                markBlocked(serverList);
                // A page of exactly 20 is treated as full. For example, 45 blocked users arrive as
                // pages of 20, 20 and 5, and the flag is set after the third. A null list neither
                // continues nor sets the flag, so a later sync() starts over.
                if(serverList.size() == 20){
                    page++;
                    requestBlockList(connection,page);
                }else {
                    blockListDone = true;
                }
            }
        }
    }

    private void updateGroupList(FriendsClient connection) {
        // Get new group list
        Log.d(tag,"[updateGroupList] start");
        requestGroupList(connection,1);

    }
    /**
     * If the executor rejects the request, the trace is printed and groupListDone stays false, so
     * a later sync() tries again.
     */
    private void requestGroupList(FriendsClient connection,int page){
        try {
            ListGroupCallback callback = new ListGroupCallback(connection,page);
            groupListTask = SocialApi.listGroups(connection, networkExecutor, page, callback, callback);
            groupListTask.start();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }
    /**
     * The two listings run independently. Calling this again before a listing finishes starts that
     * listing again from page 1, because a flag is set only at its last page.
     */
    public void sync(){
        if(!groupListDone){
            updateGroupList(connection);
        }
        if(!blockListDone){
            updateBlockList(connection);
        }
    }

    /**
     * doInBackground runs on singleExecutor and picks groups needing a refresh; onPostExecute then
     * starts the member fetches for those groups.
     */
    private class GroupMemberSyncTask extends AsyncTask<Group, Void, List<Group>> {
        private void syncGroupMembers(Group g,List<Friend> members){
            if(g!=null && members!=null){
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Compares stored ids with the fetched members. For example, stored
                        // {1,2,3} and server {2,3,4} give needRemove [1] and needAdd [4].
                        List<Long> storedIds = FriendRepository.getGroupMemberDao().getMemberIds(g.groupId);
                        List<Long> needRemove = new ArrayList<>();
                        for(Long id: storedIds){
                            // A Friend holding only the id is built for contains(), so this match
                            // depends on how Friend.equals compares.
                            Friend f = new Friend();
                            f.userId = id;
                            if(!members.contains(f)){
                                needRemove.add(id);
                            }
                        }
                        List<Long> needAdd = new ArrayList<>();
                        for(Friend f: members){
                            if(!storedIds.contains(f.userId)){
                                needAdd.add(f.userId);
                            }
                        }
                        for(Long id: needAdd){
                            FriendRepository.getGroupMemberDao().addMember(g.groupId,id);
                        }
                        for(Long id: needRemove){
                            FriendRepository.getGroupMemberDao().removeMember(g.groupId,id);
                        }
                        return null;
                    }
                }.executeOnExecutor(singleExecutor);
            }

        }
        private void updateGroupMembers(FriendsClient connection,Group g){
            // Get the group's member list
            Log.d(tag,"[updateListGroupMember] start");
            // This list collects members across all pages; the same list is passed to each page's
            // callback.
            List<Friend> copy = new ArrayList<>();
            requestGroupMembers (connection, g, copy,1);
        }
        private void requestGroupMembers(FriendsClient connection,Group g,List<Friend> copy,int page){
            GroupMemberSyncTask.ListGroupMemberCallback callback = new GroupMemberSyncTask.ListGroupMemberCallback(connection,g,copy,page);
            groupListTask = SocialApi.listGroupMembers(connection, networkExecutor, g.groupId, page, callback, callback);
            groupListTask.start();

        }
        private class ListGroupMemberCallback implements ApiRequest.ResultCallback<List<Friend>>, ApiRequest.ErrorCallback {
            private FriendsClient connection;
            private int page = 1;
            private Group group;
            private List<Friend> members;
            public ListGroupMemberCallback(FriendsClient conn,Group g, List<Friend> copy,int page){
                connection = conn;
                group = g;
                members = copy;
                this.page = page;
            }
            @Override
            public void onError(String errorMsg) {
                Log.d(tag,"[ListBlockUserCallback] onError");

            }
            @Override
            public void onComplete(List<Friend> serverList) {
                Log.d(tag,"[ListGroupMemberCallback] onComplete");
                if(serverList != null){
                    // Pages accumulate in order. For example, 25 members arrive as 20 and then 5,
                    // and the diff runs once with all 25.
                    members.addAll(serverList);
                    if(serverList.size() == 20){
                        page++;
                        requestGroupMembers (connection, group,members,page);

                    }else{
                        // All group members added.
                        syncGroupMembers(group,members);

                    }
                }

            }
        }

        @Override
        protected List<Group> doInBackground(Group... params) {
            Log.d(tag,"[CheckAndUpdateListGroupMemberTask] start");
            List<Group> needSync = new ArrayList<>();
            if(params != null){
                for(Group g: params){
                    // Check number of member is equal and then determine whether to sync or not
                    List<Long> memberIds = FriendRepository.getGroupMemberDao().getMemberIds(g.groupId);
                    // Only a count mismatch triggers a refresh, so a group with the same count but
                    // different members is left as stored.
                    if(memberIds.size() != g.memberCount) {
                        needSync.add(g);
                    }
                }
            }
            return needSync;
        }

        @Override
        protected void onPostExecute(List<Group> groups) {
            // Member requests queue on networkExecutor behind any pending list pages, so they are
            // fetched one at a time.
            for(Group g: groups) {
                updateGroupMembers(connection, g);
            }
        }
    }
    private class ListGroupCallback implements ApiRequest.ResultCallback<List<Group>>, ApiRequest.ErrorCallback {
        private FriendsClient connection;
        private int page = 1;
        public ListGroupCallback(FriendsClient conn,int page){
            connection = conn;
            this.page = page;
        }
        @Override
        public void onError(String errorMsg) {
            Log.d(tag,"[ListGroupCallback] onError");

        }
        @Override
        public void onComplete(List<Group> serverList) {
            Log.d(tag,"[ListGroupCallback] onComplete");
            if(serverList != null){
                // The member check for this page is queued before the next page is requested.
                startMemberCheck(serverList);
                if(serverList.size() == 20){
                    page++;
                    requestGroupList(connection,page);
                }
                else{
                    groupListDone = true;
                }
            }

        }
    }
}
