/*
 * Backs a chat list with one row per Group, binds each group's avatar, title, last message, time,
 * thumbnail, unread dot, member count and mute icon into recycled rows, and offers a selection
 * mode with checkboxes for deleting groups. The adapter listens to ChatListHandler change events
 * and answers them with LoadGroupTask or RemoveGroupsTask. Each task does its repository or
 * handler work in doInBackground, then changes the adapter in onPostExecute on the UI thread.
 * Tasks add themselves to runningTasks before they start and remove themselves when they finish,
 * so cancelTasks can reach the ones in flight. The listener registered in the constructor stays
 * registered until removeChatListListener is called.
 */
package com.torletro.you.chatlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.you.ChatListHandler;
import com.torletro.you.DimenRes;
import com.torletro.you.DrawableIds;
import com.torletro.you.FriendRepository;
import com.torletro.you.LayoutRes;
import com.torletro.you.ViewIds;
import com.torletro.you.database.Group;
import com.torletro.you.utility.GroupUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("ViewConstructor")
public class ChatListAdapter extends GroupItemAdapter {
    private static final String TAG = ChatListAdapter.class.getSimpleName();
    /**
     * Every thread the executor's factory creates joins this group, and is named with a number
     * that starts at 1.
     */
    private static ThreadGroup threadGroup = new ThreadGroup("SingleAsyncTask");
    // Runs chat list change tasks one at a time, in order.
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(threadGroup, r, "Single AsyncTask #" + threadNumber.getAndIncrement());
        }
    });

    /**
     * Receives the adapter's item count after each removal, and after a load inserts a new group.
     */
    public interface CountChangedListener {
        void onCountChanged(int count);
    }

    /**
     * Keys are the checkbox tags, which bindSelectionBox sets to the row's Group. Unchecked boxes
     * stay in the map with false, so every query filters on the value.
     */
    private class SelectionTracker implements View.OnClickListener {
        private Map<Object, Boolean> selectedItems = new HashMap<>();

        private boolean hasNoSelection() {
            return getSelectedGroups().isEmpty();
        }

        public void clear() {
            selectedItems.clear();
        }

        /**
         * Builds a new list on each call, keeping only Group keys marked true. Its order follows
         * HashMap iteration, not the order of the list rows.
         */
        public List<Group> getSelectedGroups() {
            List<Group> groups = new ArrayList<>();
            for (Map.Entry<Object, Boolean> entry : selectedItems.entrySet()) {
                if (entry.getValue() && entry.getKey() instanceof Group) {
                    groups.add((Group) entry.getKey());
                }
            }
            return groups;
        }

        public boolean isSelected(Group group) {
            Boolean value = selectedItems.get(group);
            // A group that was never toggled has no entry and counts as unselected.
            return value != null ? value : false;
        }

        @Override
        public void onClick(View v) {
            // The new state is derived by flipping the box's current state, not read from it. So a
            // box that shows checked ends up unchecked, and the map records false.
            CheckBox box = (CheckBox) v;
            Object itemDescription = box.getTag();
            boolean checked = !box.isChecked();
            box.setChecked(checked);
            selectedItems.put(itemDescription, checked);
        }
    }

    private boolean selectionMode = false;
    private SelectionTracker selection;
    private List<AsyncTask> runningTasks;
    private CountChangedListener countListener;

    /**
     * Only GROUP_UPDATE and GROUP_DELETE are handled. A delete is queued only when the group is
     * currently shown; an update is always queued, because it may add a group that is new to the
     * list.
     */
    private ChatListHandler.OnChatListChangedListener chatListListener = new ChatListHandler.OnChatListChangedListener() {
        @Override
        public void onChanged(ChangedType changeType, long groupId) {
            Log.d(TAG, "[OnChanged] type=" + changeType + " groupId=" + groupId);
            if (ChangedType.GROUP_UPDATE == changeType) {
                new LoadGroupTask().executeOnExecutor(executor, groupId);
            } else if (ChangedType.GROUP_DELETE == changeType && findGroupById(groupId) != null) {
                new RemoveGroupsTask().executeOnExecutor(executor, findGroupById(groupId));
            }
        }
    };


    public ChatListAdapter(Context context, int layoutViewResourceId, List<Group> groups) {
        super(context, layoutViewResourceId, groups);
        // The registration is with a static handler, so it lasts until removeChatListListener is
        // called.
        ChatListHandler.addListener(chatListListener);
        selection = new SelectionTracker();
        runningTasks = new ArrayList<>();
    }

    private void notifyCountChanged(final int count) {
        if (countListener != null) {
            countListener.onCountChanged(count);
        }
    }

    /**
     * Sums four dimension resources in pixels, with t10dp counted twice. The total is passed to
     * adjustDescWidth for every bound row.
     */
    private int computeRowHeight() {
        return getContext().getResources().getDimensionPixelSize(DimenRes.t10dp)
                + getContext().getResources().getDimensionPixelSize(DimenRes.t50dp)
                + getContext().getResources().getDimensionPixelSize(DimenRes.t5dp)
                + getContext().getResources().getDimensionPixelSize(DimenRes.t10dp);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Rows are inflated only when there is none to reuse. bindView runs on every call, so a
        // recycled row is fully rebound.
        if (view == null) {
            view = createItemView(parent);
        }

        Group group = getItem(position);
        bindView(group, view);
        return view;
    }

    /**
     * Scans the items in order and returns the first one with a matching groupId, or null if none
     * matches.
     */
    private Group findGroupById(long groupId) {
        for (int i = 0; i < getCount(); ++i) {
            Group group = getItem(i);
            if (group != null && group.groupId == groupId) {
                return group;
            }
        }
        return null;
    }

    @Override
    public void insert(Group object, int index) {
        // Skips groups that are already present, so a repeated update event never creates a
        // duplicate row. This does not notify the count listener; LoadGroupTask does that itself.
        if (!containsGroup(object)) {
            super.insert(object, index);
        }
    }

    public boolean isSelectionEmpty() {
        return selection.hasNoSelection();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void onItemCheckClicked(View itemView, int position) {
        // Toggles the checkbox through the tracker, so a tap anywhere on the row behaves like a
        // tap on the box.
        CheckBox selectionBox = itemView.findViewById(ViewIds.bc_check_box);
        if (selection != null) {
            selection.onClick(selectionBox);
        }
    }

    public void removeChatListListener() {
        ChatListHandler.removeListener(chatListListener);
    }

    @Override
    public void add(Group object) {
        if (!containsGroup(object)) {
            super.add(object);
        }
    }

    @Override
    public void remove(Group object) {
        // The count is reported after every single removal. A RemoveGroupsTask with three groups
        // therefore fires the listener three times.
        super.remove(object);
        notifyCountChanged(getCount());
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Entering selection mode discards earlier choices. Leaving it keeps them, but
        // bindSelectionBox then hides the boxes. notifyDataSetChanged rebinds the rows so the
        // boxes and thumbnails switch visibility.
        if (this.selectionMode) {
            selection.clear();
        }
        notifyDataSetChanged();
    }

    public void setCountListener(CountChangedListener countListener) {
        this.countListener = countListener;
    }

    public void updateSelectedItems(Group groupInfo) {
        // Copies the id, jid, type and display name into every temporary group in the list,
        // whether or not it is selected.
        for (int i = 0; i < getCount(); i++) {
            Group group = getItem(i);
            if (group != null && group.isTemporary()) {
                group.groupId = groupInfo.groupId;
                group.jid = groupInfo.jid;
                group.groupType = groupInfo.groupType;
                group.displayName = groupInfo.displayName;
            }
        }
    }

    protected void bindSelectionBox(View view, Group group) {
        CheckBox selectionBox = view.findViewById(ViewIds.bc_check_box);
        // The tag is set even while the box is hidden, so the tracker can always map a click back
        // to its group.
        selectionBox.setTag(group);
        if (selectionMode) {
            selectionBox.setVisibility(View.VISIBLE);
            selectionBox.setChecked(selection.isSelected(group));
        } else {
            selectionBox.setVisibility(View.GONE);
        }
    }

    protected void bindView(Group group, View view) {
        // A null item is skipped, and the row keeps whatever it showed before.
        if (group != null) {
            view.setTag(group);
            bindAvatars(view, group);
            bindTitle(view, group);
            bindLastMessage(view, group);
            bindTime(view, group);
            bindPostThumbnail(view, group);
            bindUnreadDot(view, group);
            bindSelectionBox(view, group);
            bindMemberCount(view, group);
            bindMuteIcon(view, group);
            adjustDescWidth(view, computeRowHeight());
        }
    }

    protected void bindLastMessage(View view, Group group) {
        TextView messageView = view.findViewById(ViewIds.bc_notification_last_message_desc);
        if (messageView != null) {
            if (group.lastMessage != null) {
                final String lastMessage = group.lastMessage;
                // Extracts the "content" value from the stored lastMessage string and trims it. A
                // null lastMessage clears the text, so a reused row never shows an earlier group's
                // message.
                final String messageContent = GroupUtils.getValue(lastMessage, "content").trim();
                messageView.setText(messageContent);
            } else {
                messageView.setText("");
            }
        }
    }

    protected void bindMuteIcon(View view, Group group) {
        ImageView muteIcon = view.findViewById(ViewIds.imageViewMute);
        if (group.muted) {
            muteIcon.setVisibility(View.VISIBLE);
        } else {
            // Uses INVISIBLE rather than GONE, so the icon's space stays reserved in the row.
            muteIcon.setVisibility(View.INVISIBLE);
        }
    }

    protected void bindPostThumbnail(View view, Group group) {
        ImageView thumbnailView = view.findViewById(ViewIds.bc_notification_right_image);
        View maskView = view.findViewById(ViewIds.bc_notification_right_image_mask);
        if (group.lastMessage != null) {
            final String lastMessage = group.lastMessage;
            final String PostThumbnail = GroupUtils.getValue(lastMessage, "postThumbnail");
            // The thumbnail is hidden when it has no value or while rows show checkboxes. The mask
            // view always matches the thumbnail's visibility.
            if (PostThumbnail.isEmpty() || isSelectionMode()) {
                thumbnailView.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
            } else {
                thumbnailView.setVisibility(View.VISIBLE);
                thumbnailView.setImageURI(Uri.parse(PostThumbnail));
                maskView.setVisibility(View.VISIBLE);
            }
        } else {
            thumbnailView.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
        }
    }

    public void cancelTasks() {
        if (runningTasks != null) {
            // cancel(true) may interrupt a running task. A cancelled task never reaches
            // onPostExecute, so its adapter change is dropped.
            for (AsyncTask task : runningTasks) {
                task.cancel(true);
            }
        }
    }

    public boolean containsGroup(Group group) {
        // getPosition returns -1 for a group that is not in the list.
        return getPosition(group) > -1;
    }

    protected View createItemView(ViewGroup parent) {
        View view;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(LayoutRes.u_view_item_chat_list, parent, false);
        // These backgrounds are set once when the row is inflated, since recycled rows keep them.
        view.findViewById(ViewIds.bc_notification_right_image_mask).setBackgroundResource(DrawableIds.bc_white_rounded_mask);
        view.findViewById(ViewIds.bc_unread_dot).setBackgroundResource(DrawableIds.bc_red_dot);
        return view;
    }

    /**
     * Does nothing outside selection mode or when nothing is selected. These deletions run on
     * AsyncTask's shared pool rather than the single executor, so they can overlap queued change
     * tasks. The selection is not cleared here.
     */
    public void deleteSelectedGroups() {
        if (selectionMode) {
            List<Group> groups = selection.getSelectedGroups();
            if (!groups.isEmpty()) {
                new RemoveGroupsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, groups.toArray(new Group[groups.size()]));
            }
        }
    }

    public void deleteGroup(Group group) {
        if (group != null) {
            new RemoveGroupsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, group);
        }
    }

    /**
     * Reloads one group by id, then inserts it, updates it in place, re-sorts the list or removes
     * it, depending on its last message.
     */
    private class LoadGroupTask extends AsyncTask<Long, Void, Group> {

        private boolean hasMessageChanged(Group origin, Group updated) {
            // Returns true when the current copy has no last message. For example, an old message
            // "hi" and a new message "hi" give false, so the list only refreshes instead of
            // re-sorting.
            if (origin != null && origin.lastMessage != null) {
                return !origin.lastMessage.equals(updated.lastMessage);
            } else {
                return true;
            }
        }

        @Override
        protected Group doInBackground(Long... params) {
            if (params == null || params.length == 0) {
                return null;
            }

            long groupId = params[0];
            Group group = FriendRepository.getInstance().getGroup(String.valueOf(groupId));
            if (group == null) {
                return null;
            }

            // Only approved groups are pushed to ChatListHandler and returned. Any other status
            // returns null and leaves the list untouched, including a row that is already shown.
            if ("APPROVED".equals(group.status)) {
                ChatListHandler.updateGroup(group, false);
                return group;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Group group) {
            runningTasks.remove(this);

            if (group != null) {
                Group originGroup = findGroupById(group.groupId);
                if (originGroup == null) {
                    // A group that is new to the list appears at the top, but only if it has a
                    // non-empty last message.
                    if (group.lastMessage != null && !group.lastMessage.isEmpty()) {
                        insert(group, 0);
                        notifyCountChanged(getCount());
                    }
                } else {
                    final boolean needSort = hasMessageChanged(originGroup, group);
                    // The existing instance is updated in place, so selection entries and row tags
                    // keep pointing at the same object.
                    originGroup.updateFrom(group);
                    if (originGroup.lastMessage != null && !originGroup.lastMessage.isEmpty()) {
                        if (needSort) {
                            sort(new Group.GroupComparator());
                        } else {
                            notifyDataSetChanged();
                        }
                    } else {
                        // An existing group whose last message became null or empty is dropped
                        // from the list.
                        remove(originGroup);
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            runningTasks.add(this);
        }
    }

    /**
     * Removes groups through ChatListHandler in the background, then removes them from the adapter
     * on the UI thread.
     */
    private class RemoveGroupsTask extends AsyncTask<Group, Void, Group[]> {

        protected Group[] deleteGroups(Group... groups) {
            for (Group group : groups) {
                ChatListHandler.removeGroup(group);
            }
            return groups;
        }

        @Override
        protected void onPostExecute(Group[] groups) {
            runningTasks.remove(this);

            for (Group group : groups) {
                remove(group);
            }
        }

        @Override
        protected Group[] doInBackground(Group... params) {
            return deleteGroups(params);
        }

        @Override
        protected void onPreExecute() {
            runningTasks.add(this);
        }
    }
}
