package com.torletro.you.chatlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletro.you.ChatListHandler;
import com.torletro.you.ViewIds;
import com.torletro.you.database.Group;
import com.torletro.you.friends.FriendsClient;
import com.torletro.you.friends.GroupBatchOperation;

import java.util.List;

/**
 * The message requests (chat rooms other users opened with this user that wait for approval). In
 * the chat list only the first PREVIEW_COUNT requests are shown (getBaseCount() tells how many
 * there are); the request screen shows all of them. A row with accept and decline buttons answers
 * its request through the friends client; a request answered (here or elsewhere) leaves the list,
 * and the count listener hears about every change of the count.
 */
public class PendingChatListAdapter extends GroupItemAdapter {
    /** Requests the chat list shows before "more". */
    private static final int PREVIEW_COUNT = 2;

    /** Told the number of requests after it changed. */
    public interface ItemCountListener {
        void onCountChanged(int count);
    }

    private final boolean preview;
    private FriendsClient friendManager;
    private ItemCountListener itemCountListener;

    private final ChatListHandler.OnChatListChangedListener chatListListener = new ChatListHandler.OnChatListChangedListener() {
        @Override
        public void onChanged(ChangedType type, final long groupId) {
            // A request that was answered or removed elsewhere leaves this list.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (Group group : getGroups()) {
                        if (group.groupId == groupId) {
                            Group stored = ChatListHandler.findGroup(groupId);
                            if (stored == null || !"PENDING".equals(stored.status)) {
                                remove(group);
                            }
                            return;
                        }
                    }
                }
            });
        }
    };

    private final View.OnClickListener answerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Group group = (Group) view.getTag();
            if (group == null || friendManager == null) {
                return;
            }
            final boolean approve = view.getId() == ViewIds.acceptButton;
            GroupBatchOperation operation = new GroupBatchOperation(getContext(), friendManager, group);
            operation.setListener(new GroupBatchOperation.Listener() {
                @Override
                public void onGroupsUpdated(List<Group> groups) {
                }

                @Override
                public void onGroupUpdated(Group updated) {
                    remove(updated);
                }

                @Override
                public void onError() {
                }
            });
            if (approve) {
                operation.approveMessageRequests();
            } else {
                operation.declineMessageRequests();
            }
        }
    };

    /** preview: show only the first PREVIEW_COUNT requests (the chat list). */
    public PendingChatListAdapter(Context context, int layoutResourceId, List<Group> groups, boolean preview) {
        super(context, layoutResourceId, groups);
        this.preview = preview;
        ChatListHandler.addListener(chatListListener);
    }

    public void setFriendManager(FriendsClient friendManager) {
        this.friendManager = friendManager;
    }

    public void setItemCountListener(ItemCountListener listener) {
        this.itemCountListener = listener;
    }

    public void unregisterListener() {
        ChatListHandler.removeListener(chatListListener);
    }

    /** The number of requests held, whatever is shown. */
    public int getBaseCount() {
        return super.getCount();
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return preview ? Math.min(count, PREVIEW_COUNT) : count;
    }

    @Override
    public void remove(Group group) {
        // Rows are matched by server id, so a copy of the group handed back by the server works.
        for (Group held : getGroups()) {
            if (held.groupId == group.groupId) {
                super.remove(held);
                break;
            }
        }
        notifyCountChanged();
    }

    @Override
    public void addAll(java.util.Collection<? extends Group> groups) {
        super.addAll(groups);
        notifyCountChanged();
    }

    @Override
    public void clear() {
        super.clear();
        notifyCountChanged();
    }

    private void notifyCountChanged() {
        if (itemCountListener != null) {
            itemCountListener.onCountChanged(getBaseCount());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        Group group = getItem(position);
        if (group != null) {
            TextView title = view.findViewById(ViewIds.title);
            if (title != null) {
                title.setText(group.displayName != null ? group.displayName : "");
            }
            bindAvatars(view, group);
            bindTitle(view, group);
            bindTime(view, group);
            for (int id : new int[]{ViewIds.acceptButton, ViewIds.declineButton}) {
                View button = view.findViewById(id);
                if (button != null) {
                    button.setTag(group);
                    button.setOnClickListener(answerListener);
                }
            }
        }
        return view;
    }
}
