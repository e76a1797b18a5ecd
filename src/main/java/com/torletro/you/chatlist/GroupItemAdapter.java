package com.torletro.you.chatlist;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.you.DrawableIds;
import com.torletro.you.ViewIds;
import com.torletro.you.chat.ChatManager;
import com.torletro.you.database.Group;
import com.torletro.you.utility.GroupUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of chat rooms with the parts of a row that the chat list and the message request
 * list share: the avatar (one picture, or two for a group), the title, the time of the last
 * message, the unread dot and the member count.
 */
public class GroupItemAdapter extends ArrayAdapter<Group> {
    protected final int layoutResourceId;

    public GroupItemAdapter(Context context, int layoutResourceId, List<Group> groups) {
        super(context, layoutResourceId, groups);
        this.layoutResourceId = layoutResourceId;
    }

    /** The rooms the adapter holds, in list order. */
    public List<Group> getGroups() {
        List<Group> groups = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            groups.add(getItem(i));
        }
        return groups;
    }

    private static void setImage(ImageView view, String url) {
        if (view == null) {
            return;
        }
        if (url != null && !url.isEmpty() && !"null".equals(url)) {
            view.setImageURI(Uri.parse(url));
        } else {
            view.setImageResource(DrawableIds.u_pic_default);
        }
    }

    /** A one-to-one room shows the friend's picture; a group shows its first two members. */
    protected void bindAvatars(View view, Group group) {
        ImageView avatar = view.findViewById(ViewIds.bc_notification_avatar);
        ImageView first = view.findViewById(ViewIds.bc_notification_group_avatar_1);
        ImageView second = view.findViewById(ViewIds.bc_notification_group_avatar_2);
        boolean isGroup = Group.TYPE_GROUP.equals(group.groupType);
        if (avatar != null) {
            avatar.setVisibility(isGroup ? View.GONE : View.VISIBLE);
            if (!isGroup) {
                setImage(avatar, group.avatarUrl != null ? group.avatarUrl : group.avatar);
            }
        }
        if (first != null) {
            first.setVisibility(isGroup ? View.VISIBLE : View.GONE);
            if (isGroup) {
                setImage(first, group.avatarUrl1);
            }
        }
        if (second != null) {
            second.setVisibility(isGroup ? View.VISIBLE : View.GONE);
            if (isGroup) {
                setImage(second, group.avatarUrl2);
            }
        }
    }

    protected void bindTitle(View view, Group group) {
        TextView title = view.findViewById(ViewIds.bc_notification_main_desc);
        if (title != null) {
            title.setText(group.displayName != null ? group.displayName : "");
        }
    }

    /** The time of the last change, relative to now ("5 min. ago"); empty when unknown. */
    protected void bindTime(View view, Group group) {
        TextView time = view.findViewById(ViewIds.bc_notification_main_time);
        if (time != null) {
            time.setText(group.lastModified > 0
                    ? DateUtils.getRelativeTimeSpanString(group.lastModified, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
                    : "");
        }
    }

    /** The dot shows while the room's last message is unread. */
    protected void bindUnreadDot(View view, Group group) {
        View dot = view.findViewById(ViewIds.bc_unread_dot);
        if (dot != null) {
            boolean unread = group.lastMessage != null
                    && ChatManager.STATUS_UNREAD.equals(GroupUtils.getValue(group.lastMessage, "status"));
            dot.setVisibility(unread ? View.VISIBLE : View.GONE);
        }
    }

    /** Groups show "(n)" after the title; one-to-one rooms show nothing. */
    protected void bindMemberCount(View view, Group group) {
        TextView count = view.findViewById(ViewIds.bc_notification_member_number);
        if (count != null) {
            if (Group.TYPE_GROUP.equals(group.groupType) && group.memberCount > 0) {
                count.setText("(" + group.memberCount + ")");
                count.setVisibility(View.VISIBLE);
            } else {
                count.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Narrows the title and the message so they do not run under the picture shown at the right
     * end of the row, whose width is the row height given.
     */
    protected void adjustDescWidth(View view, int rowHeight) {
        View right = view.findViewById(ViewIds.bc_notification_right_image);
        int reserved = right != null && right.getVisibility() == View.VISIBLE ? rowHeight : 0;
        View[] texts = {view.findViewById(ViewIds.bc_notification_main_desc), view.findViewById(ViewIds.bc_notification_last_message_desc)};
        for (View text : texts) {
            if (text != null) {
                text.setPadding(text.getPaddingLeft(), text.getPaddingTop(), reserved, text.getPaddingBottom());
            }
        }
    }
}
